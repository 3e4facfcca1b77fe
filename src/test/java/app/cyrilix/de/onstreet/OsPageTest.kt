package app.cyrilix.de.onstreet

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.AppTest
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.newTeam

import backend.OsCup
import backend.OsMatch
import backend.OsRequest
import backend.onstreet

import com.google.android.material.tabs.TabLayout

import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The on-street pages' tests: seeded teams, cups and matches by name, pages opened through FragmentLoader. */
@Config(qualifiers = "w411dp-h891dp")
abstract class OsPageTest : AppTest() {
    val os get() = backend.store.onstreet
    /** The application, starting activities in a new task as a launcher does. */
    val ctx: Context get() = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
        override fun startActivity(intent: Intent) = super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun teamId(unique: String) = os.teams.values.first { it.uniqueName == unique }.id
    fun cupId(title: String) = os.cups.values.first { it.info["Title"].asString == title }.id

    /** Signs [email] in (a seeded on-street person keeps the seed's name: the seed runs first). */
    fun signInOs(email: String, first: String = "Test", last: String = "User"): Int { os; return signIn(email, first, last) }

    /** A team of the signed-in person, made with the app's own call. */
    fun newTeam(name: String): Int = call {
        Services.OnStreet().newTeam(JSONObject().put("sportId", 2100001).put("fullName", name).put("uniqueName", name.replace(' ', '_'))
            .put("charName", "TST").put("gender", 3).put("isPrivate", false).put("latitude", 52.5).put("longitude", 13.4), it)
    }.getJSONObject("data").getInt("TeamId")

    /** A match of [type] (1 players, 2 teams) [days] from now that [b] was invited to ([accepted] or still open). */
    fun newMatch(by: Int, type: Int, a: Int, b: Int, days: Int, accepted: Boolean = true): Int = synchronized(backend.store) {
        val now = System.currentTimeMillis()
        val m = OsMatch(backend.store.nextId("osmatch", 1001), by, type, a, b, if (type == 1) 2300001 else 2100001,
            (now / 3_600_000L + days * 24L) * 3_600_000L, 52.5, 13.4, false, now)
        os.matches[m.id] = m
        os.requests += OsRequest(backend.store.nextId("osrequest").toLong(), by, b, type, 3, m.id, now, if (accepted) 3 else 1)
        m.id
    }

    /** A knock-out cup for players, past its deadline and not yet drawn, run by [by] with [players] accepted. */
    fun newCup(by: Int, title: String, players: List<Int>): Int = synchronized(backend.store) {
        val day = 86_400_000L; val now = System.currentTimeMillis()
        val info = os.cups.values.first { it.info["Title"].asString == "Kreuzberg Tennis Open" }.info.deepCopy().apply { addProperty("Title", title) }
        val c = OsCup(backend.store.nextId("oscup", 501), by, info, now - 20 * day, now - 2 * day, now + 7 * day, now + 14 * day, "CUP$title")
        os.cups[c.id] = c
        players.forEach { os.requests += OsRequest(backend.store.nextId("osrequest").toLong(), by, it, 1, 2, c.id, now - 10 * day, 3) }
        c.id
    }

    /** Runs a FragmentLoader call and shows the BA0018AC it starts. */
    fun open(load: (Context) -> Unit): BA0018AC { load(ctx); return started(BA0018AC::class.java) }

    /** The page the app started last, with the intent that started it (to hand a result back). */
    fun startedPage(): Pair<BA0018AC, Intent> {
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: error("nothing was started")
        return Robolectric.buildActivity(BA0018AC::class.java, next).setup().get() to next
    }

    /** Hands [page]'s result back to [to], which started it with [intent]. */
    fun returnResult(page: Activity, to: Activity, intent: Intent) {
        shadowOf(to).receiveResult(intent, shadowOf(page).resultCode, shadowOf(page).resultIntent); advance(50)
    }

    /** Waits (letting frames run) until the page shows a text containing each of [texts]. */
    fun see(a: Activity, vararg texts: String) = try {
        waitFor(texts.joinToString()) { advance(20); settle(a); val now = shown(a); texts.all { t -> now.any { it.contains(t) } } }
    } catch (e: IllegalStateException) { throw AssertionError("${e.message}; shown: ${shown(a)}") }

    /**
     * A list whose rows changed while its pager page scrolled in keeps a layout request its parents no longer carry;
     * a device's next traversal would lay it out, here it is asked again.
     */
    private fun settle(a: Activity) = all(a.window.decorView).filterIsInstance<RecyclerView>()
        .filter { it.isLayoutRequested && (it.parent as? View)?.isLayoutRequested == false }.forEach { it.requestLayout() }

    fun tab(a: Activity, title: String) {
        val tabs = a.findViewById<TabLayout>(app.cyrilix.de.R.id.tab_lyt)
        waitFor("the tab $title") { tabTitles(a).any { it.equals(title, true) } }
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text.toString().equals(title, true) }.select()
        advance(300)
    }

    fun tabTitles(a: Activity): List<String> = a.findViewById<TabLayout>(app.cyrilix.de.R.id.tab_lyt)
        .let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    fun click(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); advance(50) }
    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    fun shownById(a: Activity, id: Int) = a.findViewById<View>(id).isShown

    /** Taps the button [which] (e.g. AlertDialog.BUTTON_POSITIVE) of the dialog shown last. */
    fun answerDialog(which: Int) {
        when (val d = ShadowDialog.getLatestDialog()) {
            is AlertDialog -> d.getButton(which)
            is androidx.appcompat.app.AlertDialog -> d.getButton(which)
            else -> error("no dialog: $d")
        }.performClick(); advance(50)
    }

    /** A menu sheet of the page is up: its delete row is on screen. */
    fun sheetUp(a: Activity) = all(a.window.decorView).filter { it.id == app.cyrilix.de.R.id.menu_delete_btn }
        .any { it.isShown && it.getGlobalVisibleRect(android.graphics.Rect()) }

    /** The row of a shown RecyclerView that shows [text]. */
    fun row(a: Activity, text: String): View = rows(a).firstOrNull { r -> texts(r).any { it.contains(text) } }
        ?: throw AssertionError("no row shows $text; rows: ${rows(a).map { texts(it) }}")
    /** Taps a row where its holder listens (parent_lyt), else the row itself. */
    fun tap(row: View) { (row.findViewById<View>(app.cyrilix.de.R.id.parent_lyt) ?: row).performClick(); advance(50) }
    fun rows(a: Activity): List<View> = all(a.window.decorView).filterIsInstance<RecyclerView>()
        .filter { it.isShown && it.getGlobalVisibleRect(android.graphics.Rect()) }
        .filter { it.parent !is androidx.viewpager2.widget.ViewPager2 }.flatMap { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    private fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
}
