/*
 * Walks from the own profile tab through the settings page to the feedback page. Sending with no
 * text only shows the empty-feedback warning; choosing a type in the dialog and filling the text
 * area sends it. The page then closes with a success toast, and the last feedback record on the
 * server holds the person, the type and the text.
 */
package app.cyrilix.de.hub

import android.app.AlertDialog
import android.widget.EditText

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.profile.SocialTest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** B36: feedback from the own profile's settings. */
class FeedbackTest : SocialTest() {
    /** B36: a type and a text are sent; an empty text only warns. */
    @Test
    fun b36_sendFeedback() {
        val ann = signIn("b36.ann@example.org", "Ann", "Lee")
        val main = tab(R.id.profile_nav)
        tap(main, R.id.sp0013_more_btn)
        val settings = started(BA0018AC::class.java)
        tap(settings, R.id.feedback_btn)
        val page = started(BA0018AC::class.java)
        see(page, "Search")
        tap(page, "Send")
        see(page, page.getString(R.string.EmptyFeedbackWarning))
        tap(page, "Search")
        // Item 7 of the type list is labelled Sports and is sent as feedback_type "8", one above
        // its index.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(7)
        see(page, "Sports")
        page.findViewById<EditText>(R.id.spl_form_text_area).setText("Please add ultimate frisbee.")
        tap(page, "Send")
        waitFor("the page to close") { page.isFinishing }
        assertEquals(page.getString(R.string.FeedbackSuccessMessage), ShadowToast.getTextOfLatestToast())
        // The last record of kind feedback is taken, so earlier records do not interfere.
        val sent = server { records.last { it["kind"] == "feedback" } }
        assertEquals(listOf(ann, "8", "Please add ultimate frisbee."), listOf(sent["personId"], sent["feedback_type"], sent["feedback_description"]))
    }
}
