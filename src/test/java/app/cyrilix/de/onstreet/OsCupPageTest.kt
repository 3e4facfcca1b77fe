/*
 * Tests the on-street cup page. A seeded, published cup shows six tabs, each with its content. A
 * cup made by newCup starts unpublished and shows four tabs, with the first-round draw under
 * Standings. Its creator can reorder the draw by tapping rows and then publish, while anyone else
 * sees a waiting message with no publish button. Publishing is refused when places stay empty, and
 * the participants list must page the same way after a pull.
 */
package app.cyrilix.de.onstreet

import android.app.Activity
import android.app.AlertDialog

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.utils.FragmentLoader

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class OsCupPageTest : OsPageTest() {
    /** D15, D20, D21, D22, D24, D28: a published cup's six tabs, each opening its own page. */
    @Test
    fun cupTabsEachOpenTheirOwnPage() {
        signInOs("cup.viewer@example.org")
        val page = open { FragmentLoader.OS.loadOSCupDetailPage(it, null, cupId("Berlin Street Football Cup")) }
        see(page, "Berlin Street Football Cup", "Four teams, one league", "Follow (")
        // Tab titles are asserted in exact order and upper case.
        assertEquals(listOf("NEWS", "INFO", "PARTICIPANTS", "STANDINGS", "MATCHES", "COMMENTS"), tabTitles(page))
        see(page, "Kreuzberg Kickers lead the table")
        tab(page, "Info")
        see(page, "Football", "Four teams, one league, every game in a Berlin park.")
        tab(page, "Participants")
        see(page, "Kreuzberg Kickers", "Tempelhof Rovers", "Mitte United", "Prenzlauer Panthers")
        tab(page, "Standings")
        see(page, "Kreuzberg Kickers", "Prenzlauer Panthers")
        // The leading team's row must contain "6.0" among its texts.
        assertTrue(texts(row(page, "Kreuzberg Kickers")).contains("6.0"))
        tab(page, "Matches")
        see(page, "Tempelhof Rovers", "Mitte United")
        tab(page, "Comments")
        see(page, "Good luck to everyone!", "Can we move our game to the evening?")
    }

    /**
     * Ids are looked up afresh on each call, in the same order as names, so zipping the two pairs
     * each id with its name.
     */
    private fun players() = listOf("mira.schulz", "sara.klein", "nina.hoffmann", "eva.wolf").map { backend.store.personByUsername("$it@example.org")!!.id }
    private val names = listOf("Mira Schulz", "Sara Klein", "Nina Hoffmann", "Eva Wolf")

    /** D23: the creator draws the participants into the first round, swaps two and publishes that arrangement; after the alert the list reloads as a fresh page shows it. */
    @Test
    fun creatorDrawsSwapsAndPublishes() {
        val me = signInOs("cup.owner@example.org")
        val cup = newCup(me, "Draw Open", players())
        val page = open { FragmentLoader.OS.loadOSCupDetailPage(it, null, cup) }
        see(page, "Draw Open")
        // An unpublished cup has no MATCHES or COMMENTS tabs.
        assertEquals(listOf("NEWS", "INFO", "PARTICIPANTS", "STANDINGS"), tabTitles(page))
        tab(page, "Standings")
        see(page, *names.toTypedArray())
        // Keeps the first line of each row text that is a player name, giving the draw in
        // on-screen order.
        val drawn = { rows(page).flatMap { texts(it) }.map { it.substringBefore('\n') }.filter { it in names } }
        val before = drawn()
        // Tapping the first row and then the fourth swaps them; the pauses let each tap's
        // selection settle.
        tap(row(page, before[0])); advance(400); tap(row(page, before[3])); advance(400)
        see(page, before[3])
        val after = drawn()
        // For example, [A, B, C, D] becomes [D, B, C, A]; the middle two stay put.
        assertEquals(listOf(before[3], before[1], before[2], before[0]), after)
        click(page, R.id.btn_publish)
        waitFor("published") { os.cups[cup]!!.published }
        waitFor("the alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        answerDialog(AlertDialog.BUTTON_POSITIVE)
        // Waits for the "#1/2" label, then counts the items of the list holding that row.
        fun count(p: Activity): Int { see(p, "#1/2"); advance(500); return (row(p, "#1/2").parent as RecyclerView).adapter!!.itemCount }
        val fresh = open { FragmentLoader.OS.loadOSCupDetailPage(it, null, cup) }
        tab(fresh, "Standings")
        // After the alert, the publishing page must show the same number of items as a newly
        // opened page.
        assertEquals(count(fresh), count(page))
        val byName = players().zip(names).toMap()
        // The backend's arrangement, flattened in map order and mapped to names, must equal the
        // published screen order.
        assertEquals(after, os.cups[cup]!!.arrangement.values.flatten().map { byName[it] })
    }

    /** D21 paging: past the participants' last page a pull starts the list again, and its second page loads again. */
    @Test
    fun participantsPageAgainAfterAPull() {
        val me = signInOs("cup.pages@example.org")
        // 21 participants; the first wait expects at least 20, so the 21st arrives in a later
        // load.
        val cup = newCup(me, "Pages Open", (1..21).map { 90_000 + it })
        val page = open { FragmentLoader.OS.loadOSCupDetailPage(it, null, cup) }
        tab(page, "Participants")
        waitFor("the first page") { advance(20); (page.findViewById<RecyclerView>(R.id.os0006_rv)?.adapter?.itemCount ?: 0) >= 20 }
        val list = page.findViewById<RecyclerView>(R.id.os0006_rv); val adapter = list.adapter as BaseLazyAdapter
        // Scrolls to the end twice, waiting each time until loading stops; the second pass checks
        // that scrolling past the last page adds nothing.
        fun toTheEnd() = repeat(2) { list.scrollToPosition(adapter.itemCount - 1); waitFor("a page") { advance(50); !adapter.isLoading() } }
        toTheEnd()
        assertEquals(21, adapter.itemCount)
        pull(list.parent as SwipeRefreshLayout)
        toTheEnd()
        // After the pull the list must again reach exactly 21 items, neither short nor duplicated.
        assertEquals(21, adapter.itemCount)
    }

    /** D23 rule: with fewer accepted participants than places the draw leaves places empty and publishing is refused. */
    @Test
    fun tooFewParticipantsCannotBePublished() {
        val me = signInOs("small.cup@example.org")
        // Two participants for a draw that leaves places empty, which is the case where publishing
        // must be refused.
        val cup = newCup(me, "Small Open", players().take(2))
        val page = open { FragmentLoader.OS.loadOSCupDetailPage(it, null, cup) }
        see(page, "Small Open")
        tab(page, "Standings")
        // Empty places show "No participant".
        see(page, names[0], names[1], "No participant")
        click(page, R.id.btn_publish)
        see(page, "Not enough participants to publish the standings.")
        // The refusal leaves the cup unpublished on the server.
        assertFalse(os.cups[cup]!!.published)
    }

    /** D15 rule: another person sees the waiting message instead of the draw and its publish button. */
    @Test
    fun othersWaitForTheDraw() {
        signInOs("cup.owner2@example.org")
        // The owner's id is read from the backend so the cup can be created for them before the
        // guest signs in.
        val owner = backend.store.personByUsername("cup.owner2@example.org")!!.id
        val cup = newCup(owner, "Waiting Open", players())
        signInOs("cup.guest@example.org")
        val page = open { FragmentLoader.OS.loadOSCupDetailPage(it, null, cup) }
        see(page, "Waiting Open")
        tab(page, "Standings")
        see(page, "The organiser is arranging the first round.")
        assertFalse(shownById(page, R.id.btn_publish))
    }
}
