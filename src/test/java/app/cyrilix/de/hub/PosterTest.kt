package app.cyrilix.de.hub

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.EditText

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.enums.EnumServiceType
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.cyrilix.SP0015AC
import app.cyrilix.de.profile.SocialTest

import backend.socialpost

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** B37: the result poster. */
class PosterTest : SocialTest() {
    /** Opens the poster as the match and event screens do: the result image in "poster_target_image", then the loader. */
    private fun poster(): BA0018AC {
        val main = tab(R.id.profile_nav)
        main.openFileOutput("poster_target_image", 0).use {
            Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        FragmentLoader.SP.loadPosterPage(main, EnumServiceType.CupsMatch, "77")
        return started(BA0018AC::class.java).also { advance(300) }
    }

    /** B37, B27: a background is picked, the poster is shared on the own profile as a post that links the match. */
    @Test
    fun b37_posterSharedOnProfile() {
        val ann = signIn("b37.ann@example.org", "Ann", "Lee")
        val page = poster()
        val rv = page.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.sp0046_rv_background)
        assertEquals(6, rv.adapter!!.itemCount)
        rv.getChildAt(2).performClick()
        assertTrue(rv.getChildAt(2).findViewById<android.widget.RadioButton>(R.id.poster_radio).isChecked)
        tap(page, "Share")
        tap(page, R.id.sp0046_menu_share_on_profile_btn)
        val post = started(SP0015AC::class.java)
        post.findViewById<EditText>(R.id.post_text_et).setText("We won")
        tap(post, "Publish")
        waitFor("the post to be published") { post.isFinishing }
        val stored = server { socialpost.posts.values.last { it.by == ann } }
        assertEquals(5, stored.type)
        assertTrue(stored.itemData.contains("\"serviceTypeId\":${EnumServiceType.CupsMatch.value}") && stored.itemData.contains("\"serviceId\":\"77\""))
    }

    /** B37: sharing to another app offers the poster image to the system's chooser. */
    @Test
    fun b37_posterSharedToAnotherApp() {
        signIn("b37x.ann@example.org", "Ann", "Lee")
        val page = poster()
        tap(page, "Share")
        tap(page, R.id.sp0046_menu_share_to_external_app_btn)
        val chooser = org.robolectric.Shadows.shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "image/*", send.action to send.type)
        assertTrue(send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM) != null)
    }
}
