/*
 * Checks the hub tab of the main screen and the sports screens reached from it. Every tile launch
 * is a BA0018AC. The opened helper asserts the launch's fragmentType extra and returns the
 * activity, and page then names the fragment class placed in fragment_container. A person's hub
 * has five tiles and a company account's hub has three; SPORTS is the last tile for a person, so
 * sportsTile scrolls to it before tapping.
 */
package app.cyrilix.de.hub

import android.widget.EditText

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.enums.FragmentType
import app.cyrilix.de.profile.SocialTest

import com.google.android.material.tabs.TabLayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** B29-B33: the hub tab, the sports list and a sport's page. */
class HubTest : SocialTest() {
    /**
     * Compares by simple class name, so a renamed fragment class fails these checks.
     */
    private fun page(a: FragmentActivity) = a.supportFragmentManager.findFragmentById(R.id.fragment_container)!!::class.simpleName
    /**
     * Returns the launched activity only after its fragmentType matched, so a wrong launch fails
     * right here.
     */
    private fun opened(type: FragmentType): BA0018AC = started(BA0018AC::class.java).also {
        assertEquals(type, it.intent.extras!!.get("fragmentType"))
    }

    /** B29: the hub shows the department tiles of a person; each opens its department; a pull rebuilds them. */
    @Test
    fun b29_hubTilesOpenTheirDepartments() {
        signIn("b29.ann@example.org", "Ann", "Lee")
        val main = tab(R.id.calendar_nav)
        see(main, "ON STREET", "CUPS", "FUNRUN", "CALORIE")
        pull(main, R.id.swipe_refresh_lyt)
        // A finished pull must leave the spinner stopped and the list rebuilt with all five tiles:
        // the four seen above plus SPORTS.
        assertFalse(main.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing)
        assertEquals(5, main.findViewById<RecyclerView>(R.id.sp0011_rv).adapter!!.itemCount)
        tap(main, "CUPS")
        assertEquals("CP0001FR", page(opened(FragmentType.APICUPS_FRAGMENT)))
        tap(main, "ON STREET")
        // The ON STREET launch is queued asynchronously, so the test waits for a queued start
        // before opened reads it.
        waitFor("the on-street intro") { shadowOf().peekNextStartedActivity() != null }
        assertEquals("OS0001FR", page(opened(FragmentType.OS_ONSTREET_INTRO)))
        sportsTile(main)
        see(opened(FragmentType.SPORTS_FRAGMENT), "Football", "Basketball")
    }

    /** B30, B31, B32: the sports list filtered by name; a sport's page with its name, Info and Matches tabs; the description. */
    @Test
    fun b30_b31_b32_sportsFilterAndSportInfo() {
        signIn("b30.ann@example.org", "Ann", "Lee")
        val main = tab(R.id.calendar_nav)
        sportsTile(main)
        val sports = opened(FragmentType.SPORTS_FRAGMENT)
        // advance(100) after each setText gives the filter time to run before counts are read.
        sports.findViewById<EditText>(R.id.search_et).setText("ball")
        advance(100)
        see(sports, "Football", "Basketball", "Volleyball", "Handball")
        assertFalse(shown(sports).contains("Chess"))
        // "basket" must match "Basketball", so the filter ignores case; two rows are expected for
        // it.
        sports.findViewById<EditText>(R.id.search_et).setText("basket")
        advance(100)
        assertEquals(2, sports.findViewById<RecyclerView>(R.id.sports_rv).adapter!!.itemCount)
        sports.findViewById<EditText>(R.id.search_et).setText("")
        advance(100)
        // An empty query brings back the full list of 13 sports.
        assertEquals(13, sports.findViewById<RecyclerView>(R.id.sports_rv).adapter!!.itemCount)
        // Filtering again brings the Basketball row into the short list so the tap finds it.
        sports.findViewById<EditText>(R.id.search_et).setText("basket")
        advance(100)
        tap(sports, "Basketball")
        val sport = opened(FragmentType.SPORT_FRAGMENT)
        see(sport, "Basketball", "Info", "Matches", "Two teams of five score by shooting the ball through a hoop 3.05 m high.")
    }

    /** B33: a sport's matches tab lists its matches; one opens the match page. */
    @Test
    fun b33_sportMatches() {
        signIn("b33.ann@example.org", "Ann", "Lee")
        val main = tab(R.id.calendar_nav)
        sportsTile(main)
        val sports = opened(FragmentType.SPORTS_FRAGMENT)
        tap(sports, "Football")
        val sport = opened(FragmentType.SPORT_FRAGMENT)
        // Tab index 1 is Matches, with Info at 0.
        sport.findViewById<TabLayout>(R.id.tab_lyt).getTabAt(1)!!.select()
        see(sport, "Riverside Rovers")
        val rv = sport.findViewById<RecyclerView>(R.id.rv)
        // At least two matches; the exact number is not fixed.
        assertTrue(rv.adapter!!.itemCount >= 2)
        tap(sport, "Riverside Rovers")
        assertEquals(FragmentType.CUPS_MATCH_FRAGMENT, started(BA0018AC::class.java).intent.extras!!.get("fragmentType"))
    }

    /** B29 rule: a company account's hub has no fun run or calorie tile. */
    @Test
    fun b29_companyHubHasNoPersonalTiles() {
        val club = signIn("b29c.club@example.org", "Club", "Nord")
        // Sets the account's base group and parent on the server; the second sign-in lets the app
        // read the changed account before the hub loads.
        server { people[club]!!.baseGroupId = 2001; people[club]!!.baseGroupParentId = 2000 }
        signIn("b29c.club@example.org")
        val main = tab(R.id.calendar_nav)
        see(main, "ON STREET", "CUPS", "SPORTS")
        assertEquals(3, main.findViewById<RecyclerView>(R.id.sp0011_rv).adapter!!.itemCount)
        assertFalse(shown(main).contains("FUNRUN") || shown(main).contains("CALORIE"))
    }

    /** Taps the SPORTS tile, the last one (scrolled to, as the user would). */
    private fun sportsTile(main: FragmentActivity) {
        // Position 4 is the fifth and last of a person's five tiles (0 to 4).
        main.findViewById<RecyclerView>(R.id.sp0011_rv).scrollToPosition(4)
        advance(100)
        tap(main, "SPORTS")
        waitFor("the sports list") { shadowOf().peekNextStartedActivity() != null }
    }

    /**
     * The application's shadow records starts from any context, so the hub's tile launches are
     * seen here.
     */
    private fun shadowOf() = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
}
