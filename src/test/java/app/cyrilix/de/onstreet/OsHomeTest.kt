package app.cyrilix.de.onstreet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2

import app.cyrilix.de.AppTest
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.enums.FragmentType
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.newMatch
import app.cyrilix.de.base.network.services.newTeam
import app.cyrilix.de.base.network.services.registerPerson
import app.cyrilix.de.onstreet.os0003.OS0003FR
import app.cyrilix.de.cyrilix.MainActivity

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson

import org.json.JSONObject

import backend.onstreet


import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The on-street screens' way in (the hub's ON STREET tile) and the steps the tests take on them. */
abstract class OsScreens : AppTest() {
    /** Waits for the next activity the app starts and returns its intent. */
    fun nextIntent(cls: Class<out Activity>): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitFor("${cls.simpleName} to start") { app.peekNextStartedActivity() != null }
        val next = app.nextStartedActivity
        check(next.component?.className == cls.name) { "expected ${cls.simpleName}, started ${next.component?.className}" }
        return next
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().get()

    /** Waits for [cls] to start and shows it. */
    fun <T : Activity> next(cls: Class<T>): T = open(cls, nextIntent(cls))

    /** The page a BA0018AC (or a wizard) shows. */
    fun page(a: Activity): Fragment = (a as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fragment_container)!!

    /** The list's rows now shown (laid out), waiting until at least [atLeast] are there. */
    fun rows(rv: RecyclerView, atLeast: Int = 1): List<View> {
        var out = emptyList<View>()
        waitFor("$atLeast rows") {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 4000)
            out = (0 until rv.childCount).map { rv.getChildAt(it) }
            out.size >= atLeast
        }
        return out
    }

    fun rowTexts(rv: RecyclerView, atLeast: Int = 1) = rows(rv, atLeast).map { texts(it).joinToString(" ") }

    /** Taps the first row that shows [text]. */
    fun tap(rv: RecyclerView, text: String) {
        var row: View? = null
        waitFor("a row with $text") { row = rows(rv).firstOrNull { r -> texts(r).any { it.contains(text) } }; row != null }
        row!!.performClick()
    }

    /** Hands the result [page] finished with back to [host], which asked for it with [request]. */
    fun answer(host: Activity, request: Intent, page: Activity) {
        assertTrue("the page closes", page.isFinishing)
        shadowOf(host).receiveResult(request, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        waitFor { true }
    }

    /** The hub's sports tab (SP0011FR), tapping ON STREET. */
    fun tapOnStreet() {
        val main = launch(MainActivity::class.java).get()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.calendar_nav
        var tiles: RecyclerView? = null
        waitFor("the hub") { tiles = main.findViewById(R.id.sp0011_rv); tiles != null }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        tap(tiles!!, "ON STREET")
    }

    fun text(a: Activity, id: Int): String = a.findViewById<TextView>(id).text.toString()

    /** Signs in a fresh on-street player with [sports] linked (through the app's own register call). */
    fun player(email: String, vararg sports: Int = intArrayOf(2100001, 2300001)): Int {
        val me = signIn(email)
        val list = sports.map { Gson().fromJson("{BaseGroupsId:$it}", OSSportInfo::class.java) }
        call { Services.OnStreet().registerPerson(list, it) }
        return me
    }

    /** A team of the signed-in player, made with the app's create call; its id. */
    fun team(name: String, sport: Int = 2100001, lat: Double = 52.5, lng: Double = 13.4): Int = call {
        Services.OnStreet().newTeam(JSONObject().put("sportId", sport).put("fullName", name).put("uniqueName", name.lowercase().replace(' ', '_'))
            .put("charName", name.take(3).uppercase()).put("gender", 3).put("isPrivate", false).put("latitude", lat).put("longitude", lng), it)
    }.getJSONObject("data").getInt("TeamId")

    /** A match between teams (or players) [a] and [b], [days] ahead; its id. */
    fun match(a: Int, b: Int, days: Long = 3, sport: Int = 2100001): Int {
        val at = java.time.LocalDateTime.now(java.time.ZoneOffset.UTC).plusDays(days)
        return call {
            Services.OnStreet().newMatch(JSONObject().put("sportId", sport).put("participantAId", a).put("participantBId", b).put("dateYear", at.year)
                .put("dateMonth", at.monthValue).put("dateDay", at.dayOfMonth).put("dateHH", 18).put("dateMM", 0).put("isPrivate", false)
                .put("latitude", 52.5).put("longitude", 13.4), it)
        }.getJSONObject("data").getInt("MatchId")
    }

    /** The hub's ON STREET tile for a player who has sports: the on-street home. */
    fun home(): BA0018AC {
        tapOnStreet()
        return next(BA0018AC::class.java).also { assertTrue(page(it) is OS0003FR) }
    }

    /** The list of the home's tab [index], shown. */
    fun tab(home: BA0018AC, index: Int, list: Int): RecyclerView {
        home.findViewById<ViewPager2>(R.id.view_pager).currentItem = index
        var rv: RecyclerView? = null
        waitFor("tab $index") { rv = page(home).childFragmentManager.findFragmentByTag("f$index")?.view?.findViewById(list); rv != null }
        return rv!!
    }
}

/** D2, D3, D4: first entry, sports choice, the on-street home. */
class OsHomeTest : OsScreens() {
    /** D2, D3: no linked sports: the hub opens the intro, two sports are picked and the person is registered. */
    @Test
    fun firstEntryPicksSportsAndRegisters() {
        val me = signIn("os.first@example.org")
        tapOnStreet()
        val intro = next(BA0018AC::class.java)
        assertTrue(page(intro) is OS0001FR)
        val sportsRow = intro.findViewById<RecyclerView>(R.id.sports_rv)
        rows(sportsRow)[0].performClick()
        val request = nextIntent(BA0018AC::class.java)
        val picker = open(BA0018AC::class.java, request)
        assertTrue(page(picker) is OS0002FR)
        val catalogue = picker.findViewById<RecyclerView>(R.id.sports_rv)
        tap(catalogue, "Football")
        tap(catalogue, "Tennis")
        picker.findViewById<View>(R.id.apply_btn).performClick()
        answer(intro, request, picker)
        assertEquals(listOf("Football", "Tennis"), rowTexts(sportsRow, 3).drop(1))
        intro.findViewById<View>(R.id.os0001_go_btn).performClick()
        val home = next(BA0018AC::class.java)
        assertTrue(page(home) is OS0003FR)
        assertEquals(listOf(2100001, 2300001), backend.store.onstreet.sports[1 to me])
        home()
    }

    /** D3 standalone: the home menu's interested sports: mine come ticked; one off, one on, applied and saved. */
    @Test
    fun interestedSportsAreChangedFromTheHomeMenu() {
        val me = player("os.interests@example.org", 2100001, 2300001)
        val home = home()
        home.findViewById<View>(R.id.os0003_btn_menu).performClick()
        home.findViewById<View>(R.id.menu_interested_sports_btn).performClick()
        val picker = next(BA0018AC::class.java)
        val list = picker.findViewById<RecyclerView>(R.id.sports_rv)
        val mine = picker.getString(R.string.OS0002MyInterestSportsSection)
        waitFor("my sports first") { rowTexts(list, 4).take(3) == listOf(mine, "Football", "Tennis") }
        tap(list, "Tennis"); tap(list, "Chess")
        assertEquals(listOf(mine, "Football", "Chess"), rowTexts(list, 3).take(3))
        picker.findViewById<View>(R.id.apply_btn).performClick()
        waitFor("the page to close") { picker.isFinishing }
        assertEquals(listOf(2100001, 2300006), backend.store.onstreet.sports[1 to me])
    }

    /** D4: my matches, my teams and my cups tabs, two of each; a tap opens the match, team or cup page. */
    @Test
    fun homeListsMyMatchesTeamsAndCups() {
        player("os.home@example.org")
        val (kickers, rovers) = team("Home Kickers") to team("Home Rovers")
        match(kickers, rovers, 2); match(rovers, kickers, 5)
        val home = home()
        val matches = tab(home, 1, R.id.os0003_rv)
        waitFor("team names") { rowTexts(matches, 2).count { it.contains("Home Kickers") && it.contains("Home Rovers") } == 2 }
        match(kickers, rovers, 9)
        pull(matches.parent as SwipeRefreshLayout)
        waitFor("the refreshed list") { rowTexts(matches, 3).count { it.contains("Home Kickers") && it.contains("Home Rovers") } == 3 }
        rows(matches)[0].performClick()
        assertEquals(FragmentType.OS_MATCH_DETAILS, nextIntent(BA0018AC::class.java).getSerializableExtra("fragmentType"))
        val teams = tab(home, 2, R.id.os0003_rv)
        assertEquals(listOf("Home Rovers", "Home Kickers"), rowTexts(teams, 2))
        tap(teams, "Home Kickers")
        assertEquals(FragmentType.OS_TEAM_DETAILS, nextIntent(BA0018AC::class.java).getSerializableExtra("fragmentType"))
        val cups = tab(home, 3, R.id.os0019_rv)
        waitFor("cups") { rowTexts(cups, 2).let { r -> r.any { it.contains("Berlin Street Football Cup") } && r.any { it.contains("Kreuzberg Tennis Open") } } }
        tap(cups, "Kreuzberg Tennis Open")
        assertEquals(FragmentType.OS_CUP_DETAILS, nextIntent(BA0018AC::class.java).getSerializableExtra("fragmentType"))
    }
}
