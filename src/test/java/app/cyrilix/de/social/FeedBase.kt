package app.cyrilix.de.social

import android.app.Activity
import android.os.Looper
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.AppTest
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.EnumServiceType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.addPost
import app.cyrilix.de.base.network.services.followProfile
import app.cyrilix.de.cyrilix.MainActivity

import backend.StoredFile

import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Helpers of the post-list tests: posts made through the app's own calls, the tabs, the rows. A tall screen shows whole lists. */
@Config(qualifiers = "w400dp-h2400dp")
abstract class FeedBase : AppTest() {
    private var mails = 0

    /** A fresh signed-in person; [tag] keeps e-mails of a run apart. */
    fun person(tag: String): Int = signIn("$tag.${System.nanoTime() % 1_000_000}.${mails++}@example.org", tag.replaceFirstChar { it.uppercase() }, "Runner")

    /** Signs [personId] in again. */
    fun become(personId: Int) = signIn(synchronized(backend.store) { backend.store.people[personId]!!.email })

    /** ActivityIds of the posts made so far, in order. */
    val posted = mutableListOf<String>()

    /** A post of the signed-in person through the app's addPost call; returns its ActivityId. */
    fun post(text: String, file: String = "", thumb: String = "", service: EnumServiceType = EnumServiceType.NONE, serviceId: Any = "",
             permission: Int = 2, disableComments: Boolean = false): String =
        call { Services.SocialPost().addPost(text, thumb, JSONObject(), file, disableComments, JSONObject(), 0.0, 0.0, 0, permission,
            service, serviceId, "", it) }.getJSONObject("data").getString("ActivityId").also { posted.add(it) }

    /** A file as if the signed-in person had uploaded it (the upload is the post screen's job). */
    fun file(name: String, owner: Int) = synchronized(backend.store) {
        backend.store.files[name] = StoredFile(name.substringBefore('.'), name.substringAfter('.'), 640, 480, owner, ByteArray(8))
    }

    fun follow(personId: Int) = call { Services.Social().followProfile(personId, it) }

    /** MainActivity on the tab of [graph] (R.id.home_nav, ...), and that tab's fragment of [cls]. */
    fun <T : Fragment> tab(graph: Int, cls: Class<T>): Pair<MainActivity, T> {
        val main = mainOn(graph).get()
        return main to fragmentOf(main, cls)
    }

    /** The rows the list shows now (item animations ended, as if their time had passed), each as its shown texts. */
    fun rows(list: RecyclerView): List<List<String>> = children(list).map { texts(it) }

    fun rowOf(list: RecyclerView, text: String): View = children(list).first { v -> texts(v).any { text in it } }

    private fun children(list: RecyclerView): List<View> {
        list.itemAnimator?.endAnimations()
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
}
