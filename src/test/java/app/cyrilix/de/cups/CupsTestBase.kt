package app.cyrilix.de.cups

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.AppTest
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.BA0018AC

import com.google.android.material.tabs.TabLayout

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The cups screens, opened as the app opens them; a tall screen lays every row of their lists out. */
@Config(qualifiers = "w360dp-h1400dp")
abstract class CupsTestBase : AppTest() {
    private val host: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /** The page a FragmentLoader call opens (the loaders start it from an Activity). */
    fun open(load: (Context) -> Unit): BA0018AC = load(host).let { next() }

    /** The page the app started last. */
    fun next(): BA0018AC = started(BA0018AC::class.java)

    /** Waits until [a] shows each of [texts]; returns all it shows. */
    fun see(a: Activity, vararg texts: String): List<String> {
        var now = emptyList<String>()
        try {
            waitFor { advance(20); relayout(a); now = shown(a); texts.all { it in now } }
        } catch (e: IllegalStateException) {
            throw AssertionError("${texts.filter { it !in now }} not shown; shown: $now")
        }
        return now
    }

    /** Lets the screen settle (answers, animations) for [ms] and returns what it shows. */
    fun settle(a: Activity, ms: Long = 500): List<String> {
        repeat((ms / 20).toInt()) { Thread.sleep(5); advance(20); relayout(a) }
        return shown(a)
    }

    /** Robolectric does not lay out again a pager page that was built off screen: the next layout pass redoes all. */
    private fun relayout(a: Activity) {
        fun force(v: View) { v.forceLayout(); (v as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { force(g.getChildAt(it)) } } }
        force(a.window.decorView)
        a.window.decorView.requestLayout()
    }

    /** Selects tab [index] once the page has its tabs. */
    fun tab(a: Activity, index: Int) {
        val tabs = a.findViewById<TabLayout>(R.id.tab_lyt)
        waitFor("tab $index") { advance(20); tabs.getTabAt(index) != null }
        tabs.getTabAt(index)!!.select()
    }

    fun find(v: View, test: (View) -> Boolean): View? =
        if (test(v)) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), test) } }

    /** Taps the view (a row, a name) that shows [text]. */
    fun tap(a: Activity, text: String) {
        see(a, text)
        var v = find(a.window.decorView) { it is TextView && it.isShown && it.text.toString() == text }
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** The list shown on the current tab (or page) under [id]. */
    fun list(a: Activity, id: Int = R.id.rv): RecyclerView =
        find(a.window.decorView) { it.id == id && it.isShown } as RecyclerView

    /** Pull-to-refresh on the list the page shows now. */
    fun pull(a: Activity) = pull(find(a.window.decorView) { it is SwipeRefreshLayout && it.isShown && it.getGlobalVisibleRect(android.graphics.Rect()) } as SwipeRefreshLayout)

    /** Texts of the pop-up shown last. */
    fun popup(): List<String> = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** The extras of the page the app started last (for pages of other areas). */
    fun nextExtras() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.extras!!
}
