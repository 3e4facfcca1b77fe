/*
 * Drives the on-street match detail page: each test signs a person in, seeds or picks a match in
 * the backend store, opens the page with FragmentLoader and waits for its texts with see. Clicks
 * go through the page's menu ids. Any page a click starts is read afterwards with startedPage, so
 * the click must come first. Results are checked both on screen and in os.matches.
 */
package app.cyrilix.de.onstreet

import android.view.View

import app.cyrilix.de.R
import app.cyrilix.de.base.utils.FragmentLoader

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class OsMatchPageTest : OsPageTest() {
    /** D16, D25: a played team match, its news, info and comments tabs; a side opens its team page. */
    @Test
    fun matchPageShowsSidesResultAndTabs() {
        signInOs("match.viewer@example.org")
        // Picks a seeded match outside any cup (cup 0), of type 2 (teams, as newMatch uses it) and
        // with a result above 0, so the team names and the score are there to see.
        val match = os.matches.values.first { it.cup == 0 && it.type == 2 && it.result > 0 }
        val page = open { FragmentLoader.OS.loadOSMatchDetailPage(it, null, match.id) }
        see(page, "Tempelhof Rovers", "Mitte United", "4 - 2")
        see(page, "Rovers 4, Mitte 2: what a second half.")
        tab(page, "Info")
        see(page, "Football")
        tab(page, "Comments")
        see(page, "Rematch next month?")
        // Tapping a side's name starts its team page, which startedPage builds from the last
        // started intent.
        click(page, R.id.team_a_name_tv)
        see(startedPage().first, "Tempelhof Rovers", "Pick-up games on the old airfield.")
    }

    /** D26: the creator of a played, accepted match sets its result from the match menu. */
    @Test
    fun creatorSetsTheResultOfAPlayedMatch() {
        signInOs("result.rival@example.org", "Rita", "Rival")
        val rival = backend.store.personByUsername("result.rival@example.org")!!.id
        val me = signInOs("result.setter@example.org", "Sam", "Setter")
        // A player match (type 1) dated two days back, so it has started; accepted defaults to
        // true, as the set result rule needs.
        val match = newMatch(me, 1, me, rival, -2)
        val page = open { FragmentLoader.OS.loadOSMatchDetailPage(it, null, match) }
        see(page, "Sam Setter", "Rita Rival", "Not played")
        click(page, R.id.os0020_btn_menu)
        click(page, R.id.menu_set_result_btn)
        // The first result page is only left with Back, which must finish it; the menu is then
        // used again to reach the page that saves.
        val leave = startedPage().first
        click(leave, R.id.os0024_btn_back)
        assertTrue(leave.isFinishing)
        click(page, R.id.os0020_btn_menu)
        click(page, R.id.menu_set_result_btn)
        val setter = startedPage().first
        see(setter, "Sam Setter", "Rita Rival")
        // A lone dot, not a number, is typed before the real points replace it; the stored result
        // below shows it leaves no trace.
        type(setter, R.id.a_point_et, ".")
        type(setter, R.id.a_point_et, "3"); type(setter, R.id.b_point_et, "1")
        click(setter, R.id.confirm_result_btn)
        see(setter, "The result was saved.")
        // After saving, the store holds result 1 and the typed points as the doubles 3.0 and 1.0.
        assertEquals(listOf(1, 3.0, 1.0), os.matches[match]!!.let { listOf(it.result, it.pointsA, it.pointsB) })
    }

    /** D26 rule: "set result" is offered only to the creator, once the match was accepted and has started. */
    @Test
    fun setResultOnlyForTheCreatorOfAnAcceptedStartedMatch() {
        signInOs("rule.rival@example.org")
        val rival = backend.store.personByUsername("rule.rival@example.org")!!.id
        val me = signInOs("rule.setter@example.org")
        // Opens a new page per match; waiting for "(0)" makes sure the page has loaded before the
        // menu is opened and isShown is read.
        fun offered(match: Int): Boolean {
            val page = open { FragmentLoader.OS.loadOSMatchDetailPage(it, null, match) }
            see(page, "(0)")
            click(page, R.id.os0020_btn_menu)
            return page.findViewById<View>(R.id.menu_set_result_btn).isShown
        }
        // One case per rule: my accepted match from a day ago offers it, while an unaccepted one,
        // one two days ahead, or one the rival created do not.
        assertEquals(true, offered(newMatch(me, 1, me, rival, -1)))
        assertEquals(false, offered(newMatch(me, 1, me, rival, -1, accepted = false)))
        assertEquals(false, offered(newMatch(me, 1, me, rival, 2)))
        assertEquals(false, offered(newMatch(rival, 1, rival, me, -1)))
    }
}
