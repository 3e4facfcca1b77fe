/*
 * Tests the home feed screen SP0009FR inside MainActivity against the in-process backend store,
 * and the post actions its rows offer. Each test makes people, posts and follows through the
 * FeedBase helpers, opens the home tab with home(), acts on rows with click() or menu(), then
 * waits until the store, read under its lock by stored(), and the shown rows agree. The setup
 * order matters: posts must exist and the signed-in reader must follow their author before home()
 * runs, because home() waits for an exact row count. feed is set only by home(), so list, click,
 * menu and refresh can be used only after it.
 */
package app.cyrilix.de.social

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.adapters.FeedListAdapter
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.enums.EnumServiceType
import app.cyrilix.de.base.enums.FragmentType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.sharePost
import app.cyrilix.de.cyrilix.SP0009FR

import backend.social
import backend.socialpost

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The home feed (B1) and the post actions every post list shares (B2-B7), on the home tab. */
class FeedTest : FeedBase() {
    /**
     * Set by home(); reading list, menu or refresh before that throws, since the property is
     * lateinit.
     */
    private lateinit var feed: SP0009FR
    /**
     * A getter, so each use looks the RecyclerView up again in the fragment's current view instead
     * of keeping an old one.
     */
    private val list get() = feed.requireView().findViewById<RecyclerView>(R.id.feed_rv)

    /** Opens the signed-in person's home tab and waits until [count] rows show. */
    private fun home(count: Int) {
        feed = tab(R.id.home_nav, SP0009FR::class.java).second
        // The count alone is not enough: a page still loading could match the count for a moment,
        // so the adapter must also report that it is no longer loading.
        waitFor("$count rows") { rows(list).size == count && !list.adapter!!.let { (it as BaseLazyAdapter).isLoading() } }
    }

    /**
     * rowOf takes the first shown row with a text containing row, so the texts a test clicks by
     * must not be contained in each other's rows.
     */
    private fun click(row: String, id: Int) = rowOf(list, row).findViewById<View>(id).performClick()

    private fun refresh() = pull(feed.requireView().findViewById(R.id.swipe_refresh_lyt))

    /** A new reader follows a new author who posted [texts]; the author's id. */
    private fun authorWith(vararg texts: String): Int {
        val author = person("author")
        texts.forEach { post(it) }
        person("reader")
        follow(author)
        return author
    }

    /**
     * The lock is taken because the app's calls change the store too; the result is null once the
     * post is removed.
     */
    private fun stored(id: String) = synchronized(backend.store) { backend.store.socialpost.posts[id] }

    private fun menu(row: String): View {
        // Opens the row's menu; the half second lets the sheet appear before it is looked up.
        click(row, R.id.post_menu_btn)
        advance(500)
        // The sheet is a view of the fragment, so later menus find the same view again, which b6
        // relies on when it reuses its first sheet.
        return feed.requireView().findViewById(R.id.menu_sheet)
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
     */
    private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun b2LikeAndUnlikeAPostWithTheHeartOrADoubleTapOnItsPhoto() {
        val author = authorWith("Hill repeats")
        // The author is signed in again to post a photo, then a second reader is made and follows,
        // so the home tab shows two rows: Summit and Hill repeats.
        become(author); file("hill.jpg", author); val photo = post("Summit", file = "hill.jpg"); person("reader"); follow(author)
        home(2)
        val id = posted[0]
        // Two clicks in a row on the photo are the double tap that likes the post.
        rowOf(list, "Summit").findViewById<View>(R.id.feed_image_view).let { it.performClick(); it.performClick() }
        waitFor("the double-tap like") { stored(photo)!!.likes.size == 1 }
        click("Hill repeats", R.id.post_like_btn)
        // Waits for both sides: one like in the store and the row's own count text.
        waitFor("the like") { stored(id)!!.likes.size == 1 && texts(rowOf(list, "Hill repeats")).contains("1 likes") }
        // The row shows the like before its answer lands, and two answers on their way may land in either order.
        letAnswersLand()
        click("Hill repeats", R.id.post_like_btn)
        // An unliked post hides its count view instead of showing zero likes.
        waitFor("the unlike") { stored(id)!!.likes.isEmpty() && !rowOf(list, "Hill repeats").shows(R.id.likes_count_tv) }
    }

    @Test
    fun b3BookmarkAndRemoveTheBookmark() {
        authorWith("Tempo run", "Long run")
        home(2)
        // In post order, so ids[0] is Tempo run and ids[1] is Long run.
        val ids = posted.takeLast(2)
        click("Long run", R.id.post_bookmark_btn)
        click("Tempo run", R.id.post_bookmark_btn)
        waitFor("two bookmarks") { ids.all { stored(it)!!.bookmarks.size == 1 } }
        click("Long run", R.id.post_bookmark_btn)
        waitFor("one bookmark removed") { stored(ids[1])!!.bookmarks.isEmpty() }
        // Removing the bookmark of Long run leaves the one on Tempo run.
        assertEquals(1, stored(ids[0])!!.bookmarks.size)
    }

    @Test
    fun b4ReshareAPublicPostWithACommentButNotAFollowersOnlyOne() {
        val author = person("author")
        val open = post("Open track day")
        // The post with permission 5 is the one the test expects to be refused for resharing.
        post("Members only", permission = 5)
        val reader = person("reader")
        follow(author)
        home(2)
        click("Open track day", R.id.post_share_btn)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.dialog_comment_et).setText("Who joins?")
        // With the switch checked the stored share has commentsOn false, as asserted below.
        dialog.findViewById<SwitchCompat>(R.id.comments_status_switch).isChecked = true
        dialog.findViewById<View>(R.id.btn_share_post).performClick()
        waitFor("the message") { shown(feed.requireActivity()).contains(feed.getString(R.string.SharePostSuccessMessage)) }
        // single fails unless exactly one stored post is a share of the open post.
        val share = synchronized(backend.store) { backend.store.socialpost.posts.values.single { it.shareOf == open } }
        assertEquals(listOf(reader, "Who joins?", false), listOf(share.by, share.text, share.commentsOn))

        click("Members only", R.id.post_share_btn)
        // Sharing this post gives an AlertDialog with the privacy message instead of the share
        // dialog.
        val refusal = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertTrue(shadowOf(refusal).message.toString() == feed.getString(R.string.ResharePrivacyMessage))
    }

    @Test
    fun b5DeleteOwnPostFromTheMenuWhichOffersNoBlockOnOwnPosts() {
        authorWith("Their intervals")
        val mine = post("My warmup")
        home(2)
        val theirs = menu("Their intervals")
        // On someone else's post the menu offers report, block and unfollow but no delete.
        assertEquals(listOf(false, true, true, true), listOf(R.id.menu_delete_btn, R.id.menu_report_btn, R.id.menu_block_btn, R.id.menu_unfollow_btn).map { theirs.shows(it) })
        // Closes the first sheet before the own post's menu is opened.
        theirs.findViewById<View>(R.id.menu_cancel_btn).performClick()
        val own = menu("My warmup")
        assertEquals(listOf(true, false, false, false), listOf(R.id.menu_delete_btn, R.id.menu_report_btn, R.id.menu_block_btn, R.id.menu_unfollow_btn).map { own.shows(it) })
        own.findViewById<View>(R.id.menu_delete_btn).performClick()
        waitFor("the message") { shown(feed.requireActivity()).contains(feed.getString(R.string.DeletePostSuccess)) }
        assertEquals(null, stored(mine))
        // The last text of a row is the post's text, so only the author's post is left in the
        // list.
        assertEquals(listOf("Their intervals"), rows(list).map { it.last() })
    }

    @Test
    fun b6UnfollowFollowAgainAndBlockThePostsAuthor() {
        val author = authorWith("Recovery jog")
        // Read right after authorWith, so this is the reader's id.
        val reader = Auth.personId
        home(1)
        val sheet = menu("Recovery jog")
        assertEquals(feed.getString(R.string.UnfollowItem), sheet.findViewById<TextView>(R.id.menu_unfollow_btn_txt).text)
        sheet.findViewById<View>(R.id.menu_unfollow_btn).performClick()
        // Waits on the adapter's own model first, then checks the store.
        waitFor("the unfollow") { (list.adapter as FeedListAdapter).posts.filterIsInstance<PostInfo>()[0].basicPersonInfo?.iFollow == false }
        assertFalse(synchronized(backend.store) { backend.store.social.follows(reader, author) })
        menu("Recovery jog")
        // The reused sheet now offers to follow again.
        assertEquals(feed.getString(R.string.FollowItem), sheet.findViewById<TextView>(R.id.menu_unfollow_btn_txt).text)
        sheet.findViewById<View>(R.id.menu_unfollow_btn).performClick()
        waitFor("the follow") { synchronized(backend.store) { backend.store.social.follows(reader, author) } }

        menu("Recovery jog").findViewById<View>(R.id.menu_block_btn).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the block") { synchronized(backend.store) { backend.store.social.blocked(reader, author) } }
        // Once the author is blocked, none of their posts stay and the list shows a single row
        // with the empty-feed message.
        waitFor("the feed without the author") { rows(list).size == 1 && rows(list)[0] == listOf(feed.getString(R.string.SP0009NoFeedFound)) }
    }

    @Test
    fun b7TheServiceButtonOpensTheLinkedTrackMatchOrEventAndNothingForAnOnStreetMatch() {
        val author = person("author")
        post("My 10k track", service = EnumServiceType.FunRun, serviceId = 7)
        // A cups match is linked by "cupId:matchId", here cup 301 and match 5101, as the MatchInfo
        // check below shows.
        post("Cup final", service = EnumServiceType.CupsMatch, serviceId = "301:5101")
        post("League game", service = EnumServiceType.APICupsEvent, serviceId = 42)
        post("Street match", service = EnumServiceType.OnStreetMatch, serviceId = 5)
        person("reader"); follow(author)
        home(4)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // nextStartedActivity hands out each started intent once, so polling it after the click
        // gives the intent that click started.
        fun opened(row: String): Intent? { click(row, R.id.btnService); var i: Intent? = null; waitFor("the page of $row", 3000) { i = app.nextStartedActivity; i != null }; return i }
        opened("My 10k track")!!.let {
            assertEquals(FragmentType.HL_FUN_RUN_TRACK_VIEWER, it.getSerializableExtra("fragmentType")); assertEquals(7, it.getIntExtra("funrun_viewer_track_id", 0))
        }
        opened("Cup final")!!.let {
            assertEquals(FragmentType.CUPS_MATCH_FRAGMENT, it.getSerializableExtra("fragmentType"))
            assertEquals(listOf(301, 5101), (it.getSerializableExtra("CUPS_MATCH_DATA") as MatchInfo).let { m -> listOf(m.cupId, m.matchId) })
        }
        opened("League game")!!.let {
            assertEquals(FragmentType.APICUPS_EVENT_FRAGMENT, it.getSerializableExtra("fragmentType")); assertEquals(42, it.getIntExtra("CUPS_MATCH_ID", 0))
        }
        // The button is shown for an on-street match, yet a click on it starts nothing.
        assertTrue(rowOf(list, "Street match").shows(R.id.btnService))
        // The half second gives a start time to happen before the check for none.
        click("Street match", R.id.btnService); advance(500)
        assertEquals(null, app.nextStartedActivity)
    }

    @Test
    fun aLikeOnAPostDeletedMeanwhileIsUndoneAndTheDeletedPostCannotBeOpened() {
        authorWith("Gone soon")
        home(1)
        val id = posted.last()
        // Removed behind the app's back, so the row still shows the post.
        synchronized(backend.store) { backend.store.socialpost.posts.remove(id) }
        click("Gone soon", R.id.post_like_btn)
        // The like call fails with the server's message, and the row undoes its early like.
        waitFor("the server's message") { shown(feed.requireActivity()).contains("This post is not available.") }
        assertFalse(rowOf(list, "Gone soon").shows(R.id.likes_count_tv))
        // The adapter's model is rolled back as well: iLiked is 0 again.
        assertEquals(0, (list.adapter as FeedListAdapter).posts.filterIsInstance<PostInfo>()[0].iLiked)

        // Opens the post page by id, as the app does when a post is opened.
        app.cyrilix.de.base.utils.FragmentLoader.SP.loadActivityPage(feed.requireContext(), id)
        val page = started(BA0018AC::class.java)
        waitFor("the message on the post page") { shown(page).contains("This post is not available.") }
        val post = fragmentOf(page, app.cyrilix.de.cyrilix.SP0039FR::class.java)
        // The page shows no row with the deleted post's text.
        assertFalse(rows(post.requireView().findViewById(R.id.feed_rv)).flatten().contains("Gone soon"))
    }

    @Test
    fun b1HomeFeedShowsTextPhotoVideoAndResharesAndRefreshes() {
        val author = person("ann")
        file("ann1.jpg", author); file("ann2.mp4", author); file("ann2t.jpg", author)
        val first = post("Morning run by the river")
        post("Finish line", file = "ann1.jpg")
        post("Sprint clip", file = "ann2.mp4", thumb = "ann2t.jpg")
        person("ben")
        follow(author)
        // ben reshares ann's first post with a comment, so the feed has four rows with the reshare
        // on top.
        call { Services.SocialPost().sharePost(first, "Great route", false, it) }

        home(4)
        val shown = rows(list)
        assertTrue(shown[0].containsAll(listOf("Great route", "Morning run by the river")))
        // Below the reshare, ann's posts come newest first.
        assertEquals(listOf("Sprint clip", "Finish line", "Morning run by the river"), shown.drop(1).map { it.last() })
        assertTrue(rowOf(list, "Finish line").findViewById<View>(R.id.feed_image_view).isShown)
        assertTrue(rowOf(list, "Sprint clip").findViewById<View>(R.id.video_thumbnail).isShown)

        // ben's own post is made after the feed opened, so only a refresh can show it.
        post("Fresh from the track")
        refresh()
        waitFor("the new post") { rows(list).size == 5 }
        // The new post goes to the top, making five rows.
        assertEquals("Fresh from the track", rows(list)[0].last())
    }

    @Test @Config(qualifiers = "w360dp-h640dp")
    fun b1FeedPagesOnScrollUntilAnEmptyPageAndShowsTheEmptyMessage() {
        person("cat")
        home(1)
        // With nobody followed and no posts, the single row is the empty-feed message.
        assertEquals(listOf(feed.getString(R.string.SP0009NoFeedFound)), rows(list)[0])

        (1..45).forEach { post("Lap $it") }
        refresh()
        // The first page starts with the newest post, Lap 45.
        waitFor("the first page") { rows(list).firstOrNull()?.lastOrNull() == "Lap 45" }
        val adapter = list.adapter as BaseLazyAdapter
        // Three scrolls to the last row load the remaining pages of the 45 posts.
        repeat(3) {
            list.scrollToPosition(adapter.itemCount - 1)
            waitFor("a page") { !adapter.isLoading() }
        }
        assertEquals("Lap 1", rows(list).last().last())
        assertEquals(45, adapter.itemCount)
        // Scrolling to the top and to the end again starts no further load and adds no items, so
        // paging stopped after the empty page.
        list.scrollToPosition(0); advance(100); list.scrollToPosition(44); advance(100)
        assertFalse(adapter.isLoading())
        assertEquals(45, adapter.itemCount)
    }
}
