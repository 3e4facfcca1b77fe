/*
 * Drives a hashtag page from start to finish. Bob writes three posts: two carry the tag in
 * different letter cases and one has no tag. Ann likes only the older tagged post, and then the
 * page is opened for the lower-case tag. The tiles helper reads whatever list the pager's current
 * tab holds, so the test compares tile order before and after switching tabs. The page, the post
 * viewer and the report screen are all BA0018AC launches, and each one is told apart only by its
 * fragmentType extra.
 */
package app.cyrilix.de.hub

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.enums.FragmentType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.likePost
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.profile.SocialTest

import com.google.android.material.tabs.TabLayout

import org.junit.Assert.assertEquals
import org.junit.Test

/** B34, B35: a hashtag's page and its trending and latest posts. */
class HashtagTest : SocialTest() {
    /** The posts the visible tab shows, in order. */
    private fun tiles(page: BA0018AC): List<String> {
        val pager = page.findViewById<ViewPager2>(R.id.view_pager)
        // Lets the pager settle after a tab change, so the current tab's page holder exists before
        // the `!!` below needs it.
        advance(300)
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0, and the holder at
        // currentItem is the visible tab's page.
        val list = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
            .findViewById<RecyclerView>(R.id.list_rv)
        // Only rows attached as children are read, so posts scrolled out of view are missing; each
        // row's texts are flattened in row order.
        return (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
    }

    /** B34, B35: #tag with Trends (most liked first) and Latest (newest first) tabs; a tile opens its post; the tag can be reported. */
    @Test
    fun b34_b35_hashtagTrendsAndLatest() {
        signIn("b34.bob@example.org", "Bob", "Stone")
        val liked = post("Morning laps #trailmix")
        post("Evening hills #TrailMix")
        post("Nothing tagged here")
        signIn("b34.ann@example.org", "Ann", "Lee")
        // One like on the older post and none on the newer is what puts "Morning laps" first under
        // Trends but second under Latest.
        call { Services.SocialPost().likePost(liked, it) }
        val main = tab(R.id.profile_nav)
        FragmentLoader.SP.loadHashTagsPage(main, "trailmix")
        val page = started(BA0018AC::class.java)
        see(page, "#trailmix", "Trends", "Latest")
        // Both tagged posts are expected whatever their case, and the untagged one never is.
        waitFor("trending posts") { tiles(page) == listOf("Morning laps #trailmix", "Evening hills #TrailMix") }
        page.findViewById<TabLayout>(R.id.tab_lyt).getTabAt(1)!!.select()
        waitFor("latest posts") { tiles(page) == listOf("Evening hills #TrailMix", "Morning laps #trailmix") }
        tap(page, "Morning laps #trailmix")
        assertEquals(FragmentType.POST_VIEWER, started(BA0018AC::class.java).intent.extras!!.get("fragmentType"))
        tap(page, R.id.options_btn)
        val report = started(BA0018AC::class.java)
        // The report targets the tag text itself, not a post id.
        assertEquals(FragmentType.REPORT_FRAGMENT to "trailmix", report.intent.extras!!.get("fragmentType") to report.intent.getStringExtra("targetId"))
    }
}
