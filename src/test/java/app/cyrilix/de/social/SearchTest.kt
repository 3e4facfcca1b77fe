/*
 * Tests the search screen SP0022FR, reached by tapping the field on the search tab SP0010FR of
 * MainActivity. Its ViewPager holds one results tab per kind; type() sets the query, page() finds
 * the list of the shown tab and results() waits for the progress bar to go before reading its
 * rows. openSearch() must run first, since it sets search and main; main is kept so a test can
 * rebuild the activity and look the fragment up again.
 */
package app.cyrilix.de.social

import android.content.Intent
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.FragmentType
import app.cyrilix.de.cyrilix.MainActivity
import app.cyrilix.de.cyrilix.SP0010FR
import app.cyrilix.de.cyrilix.sp0022.SP0022FR
import app.cyrilix.de.cyrilix.sp0022.SP0022ListFr

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Search of people, places and tags from the search tab (B10). */
class SearchTest : FeedBase() {
    /**
     * Reassigned after the activity is rebuilt, since the old fragment no longer shows.
     */
    private lateinit var search: SP0022FR

    private lateinit var main: ActivityController<MainActivity>

    /** The search tab's field opens the search screen. */
    private fun openSearch() {
        main = mainOn(R.id.search_nav)
        // The tap on the field opens SP0022FR, which is only looked up after it.
        fragmentOf(main.get(), SP0010FR::class.java).requireView().findViewById<View>(R.id.search_et).performClick()
        search = fragmentOf(main.get(), SP0022FR::class.java)
    }

    private fun type(text: String) = search.requireView().findViewById<EditText>(R.id.search_et).setText(text)

    /** The list of the shown tab. */
    private fun page(): RecyclerView {
        val pager = search.requireView().findViewById<ViewPager>(R.id.sp0022_pager)
        // A FragmentPagerAdapter names its fragments "android:switcher:" plus the pager id and the
        // position, so this tag finds the fragment of the shown tab.
        return (search.childFragmentManager.findFragmentByTag("android:switcher:${R.id.sp0022_pager}:${pager.currentItem}") as SP0022ListFr)
            .requireView().findViewById(R.id.results_rv)
    }

    /** The rows of the shown tab, once its search has answered. */
    private fun results(): List<List<String>> {
        // Returns as soon as the progress bar is not visible.
        waitFor("the results") { search.requireView().findViewById<View>(R.id.progressbar).visibility != View.VISIBLE }
        return rows(page())
    }

    /** What a tap on [row] of [rows] opens. */
    private fun opened(row: List<String>, rows: List<List<String>>): Intent {
        // rows come from the shown children in order, so the index of a row is its child's index
        // while the list has not scrolled.
        page().getChildAt(rows.indexOf(row)).performClick()
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    @Test
    fun b10SearchPeoplePlacesAndTagsAndOpenAPersonOrATag() {
        // A token of this run makes only this test's people and tags match the search.
        val token = "zq${System.nanoTime() % 100_000}"
        // The two people are told apart by the token with b or a after it.
        val other = person("${token}b")
        person("${token}a")
        // The run tag is in two posts and the ride tag in one, so tags are expected most-used
        // first.
        post("Evening loop #${token}run #${token}ride")
        post("Morning loop #${token}run")
        openSearch()

        type(token)
        val people = results()
        assertEquals(2, people.size)
        assertEquals(listOf(true, true), people.map { it[0].startsWith("${token}a") || it[0].startsWith("${token}b") })
        val intent = opened(people.first { it[0].startsWith("${token}b") }, people)
        assertEquals(FragmentType.PROFILE_FRAGMENT, intent.getSerializableExtra("fragmentType"))
        assertEquals(other, intent.getIntExtra("personId", 0))

        // The tags tab; the places tab is at position 1.
        search.requireView().findViewById<ViewPager>(R.id.sp0022_pager).currentItem = 2
        val tags = results()
        assertEquals(listOf(listOf("#", "${token}run", "2 posts"), listOf("#", "${token}ride", "1 posts")), tags)
        val tag = opened(tags[1], tags)
        assertEquals(FragmentType.HASHTAG_FRAGMENT, tag.getSerializableExtra("fragmentType"))
        assertEquals("${token}ride", tag.getStringExtra("HASHTAG_ID"))

        search.requireView().findViewById<ViewPager>(R.id.sp0022_pager).currentItem = 1
        type("stadion")
        val places = results()
        // Places come from data this test does not make; "stadion" matches two of them.
        assertEquals(listOf("Olympiastadion Berlin", "Volksparkstadion Hamburg"), places.map { it[0] })
        page().getChildAt(0).performClick()
        // A tap on a place starts no activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // The system rebuilds the search (the screen turned): the places tab still searches places.
        main.recreate()
        search = fragmentOf(main.get(), SP0022FR::class.java)
        // After the rebuild the pager is set to the places tab and the query typed again.
        search.requireView().findViewById<ViewPager>(R.id.sp0022_pager).currentItem = 1
        type("stadion")
        assertEquals(listOf("Olympiastadion Berlin", "Volksparkstadion Hamburg"), results().map { it[0] })
    }

    @Test
    fun emptySearchClearsTheResults() {
        person("empty")
        openSearch()
        type("Central")
        search.requireView().findViewById<ViewPager>(R.id.sp0022_pager).currentItem = 1
        // "Central" finds one place.
        assertEquals(1, results().size)
        type("")
        // assertSoon retries until clearing the field has emptied the list.
        assertSoon(emptyList<List<String>>()) { results() }
    }
}
