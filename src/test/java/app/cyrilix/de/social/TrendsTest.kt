/*
 * Tests the trends grid on the search tab and the post page a tile opens. Likes are added straight
 * to the store so that chosen posts rank first; the tests then check the order, paging by 20, that
 * a refresh reorders the first page, and that a post opened from a tile refreshes and closes once
 * its owner deletes it.
 */
package app.cyrilix.de.social

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.cyrilix.SP0010FR
import app.cyrilix.de.cyrilix.SP0039FR

import backend.socialpost

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Trends on the search tab (B8) and one post opened from a tile (B9). */
class TrendsTest : FeedBase() {
    /** Likes from [count] made-up people, so that a post ranks above the others of the run. */
    private fun likes(id: String, count: Int) = synchronized(backend.store) { backend.store.socialpost.posts[id]!!.likes.addAll(100_000 until 100_000 + count) }

    @Test @Config(qualifiers = "w360dp-h640dp")
    fun b8TrendsShowTheMostLikedPostsFirstPageOnScrollAndRefresh() {
        person("trend")
        (1..21).forEach { post("Trend tile $it") }
        // Tiles 1 and 2 get 5000 and 4000 likes and the others none, so the grid starts with tile
        // 1, then tile 2.
        likes(posted[0], 5000); likes(posted[1], 4000)
        val (_, trends) = tab(R.id.search_nav, SP0010FR::class.java)
        val grid = trends.requireView().findViewById<RecyclerView>(R.id.trends_rv)
        val adapter = grid.adapter as BaseLazyAdapter
        // The first page holds 20 of the 21 posts.
        waitFor("the first page") { adapter.itemCount == 20 && !adapter.isLoading() }
        assertEquals(listOf("Trend tile 1", "Trend tile 2"), rows(grid).take(2).map { it.single() })
        // Scrolling to the last loaded tile asks for the next page, which holds tile 21.
        grid.scrollToPosition(19)
        waitFor("the second page") { adapter.itemCount > 20 && !adapter.isLoading() }

        // With 6000 likes tile 21 outranks tile 1.
        likes(posted[20], 6000)
        grid.scrollToPosition(0)
        pull(trends.requireView().findViewById(R.id.swipe_refresh_lyt))
        waitFor("the refreshed first page") { !adapter.isLoading() && rows(grid).firstOrNull() == listOf("Trend tile 21") }
        // The refresh replaces the loaded pages, so only the first 20 tiles are left.
        assertEquals(20, adapter.itemCount)
    }

    @Test
    fun b9ATileOpensThePostWhichRefreshesAndClosesWhenItsOwnerDeletesIt() {
        person("viewer")
        val id = post("Personal best today")
        likes(id, 7000)
        val (_, trends) = tab(R.id.search_nav, SP0010FR::class.java)
        val grid = trends.requireView().findViewById<RecyclerView>(R.id.trends_rv)
        waitFor("the tile") { rows(grid).firstOrNull() == listOf("Personal best today") }
        // The first tile is the post, which opens in its own page activity.
        grid.getChildAt(0).performClick()
        val page = started(BA0018AC::class.java)
        val post = fragmentOf(page, SP0039FR::class.java)
        val list = post.requireView().findViewById<RecyclerView>(R.id.feed_rv)
        waitFor("the post") { rows(list).size == 1 && "Personal best today" in rows(list)[0] }
        assertTrue(rows(list)[0].contains("7000 likes"))

        // The range overlaps the 7000 likers already added, so the row is expected to show one
        // like more, 7001.
        likes(id, 7001)
        pull(post.requireView().findViewById(R.id.swipe_refresh_lyt))
        waitFor("the refreshed post") { rows(list).size == 1 && rows(list)[0].contains("7001 likes") }

        rowOf(list, "Personal best today").findViewById<View>(R.id.post_menu_btn).performClick()
        // Deleting from the post page's menu closes the page and removes the post from the store.
        post.requireView().findViewById<View>(R.id.menu_delete_btn).performClick()
        waitFor("the page to close") { page.isFinishing }
        assertEquals(null, synchronized(backend.store) { backend.store.socialpost.posts[id] })
    }
}
