/*
 * Robolectric tests of the comments screen SP0019FR, reached from a post's comment button on the
 * home feed. Each test builds a post and its comments through the app's service calls as different
 * people. It then opens the screen as a follower of the post's author, acts on rows and checks
 * both the list and the backend store. Store lookups go through stored, which filters by postId,
 * so postId must be set, as thread does, before stored is used.
 */
package app.cyrilix.de.social

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.addComment
import app.cyrilix.de.cyrilix.SP0009FR
import app.cyrilix.de.cyrilix.SP0019FR

import backend.postcomment
import backend.socialpost

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

import java.util.TimeZone

/** A post's comments, opened from its row on the home tab: read (B11), add and reply (B12), like (B13), delete (B14). */
class CommentsTest : FeedBase() {
    /**
     * Set by openComments; list is looked up from the fragment's view on each use, so it follows
     * the new screen after the comments are opened again.
     */
    private lateinit var page: SP0019FR
    private val list get() = page.requireView().findViewById<RecyclerView>(R.id.comments_rv)

    /** A comment of the signed-in person through the app's call; its CommentId. */
    private fun comment(post: String, text: String, parent: Long = 0) =
        call { Services.SocialComment().addComment(post, text, parent, it) }.getJSONObject("data").getLong("CommentId")

    private var postId = ""
    private fun stored(text: String) = synchronized(backend.store) { backend.store.postcomment.comments.firstOrNull { it.post == postId && it.text == text } }

    /** The home tab of the signed-in person, and the comments of the post [row] from its comment button. */
    private fun openComments(row: String, rows: Int) {
        // tab returns a pair whose second element is the feed fragment.
        val feed = tab(R.id.home_nav, SP0009FR::class.java).second
        val posts = feed.requireView().findViewById<RecyclerView>(R.id.feed_rv)
        waitFor("the post") { rows(posts).any { r -> row in r } }
        rowOf(posts, row).findViewById<View>(R.id.post_comment_btn).performClick()
        // The comment button starts a BA0018AC page hosting SP0019FR.
        page = fragmentOf(started(BA0018AC::class.java), SP0019FR::class.java)
        // A rows value of 0 skips this wait.
        if (rows > 0) waitFor("$rows rows") { rows(list).size == rows }
    }

    private fun row(text: String) = rowOf(list, text)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Ann's post "Trail 10k" with Cy's threads "First!" (replies "Thanks" by Ann, "Welcome" by Cy) and "Nice pace"; the post's id. */
    private fun thread(): String {
        val ann = person("ann")
        // ann writes the post; cy then writes two top-level comments and a reply to "First!", and
        // ann replies to "First!" as well.
        val post = post("Trail 10k").also { postId = it }
        person("cy")
        // The returned CommentId, passed as parent, files "Welcome" under "First!".
        val first = comment(post, "First!")
        comment(post, "Nice pace")
        comment(post, "Welcome", first)
        become(ann)
        comment(post, "Thanks", first)
        // A third person, reader, follows ann and stays signed in for the rest of the test.
        person("reader")
        follow(ann)
        return post
    }

    private fun type(text: String) {
        // append keeps text already in the box, such as the "@name " that a reply button puts
        // there.
        page.requireView().findViewById<EditText>(R.id.comment_et).append(text)
        page.requireView().findViewById<View>(R.id.comment_post_btn).performClick()
    }

    @Test
    fun b11CaptionThreadsAndRepliesShownAndHidden() {
        thread()
        openComments("Trail 10k", 3)
        // Three rows: the caption first, then "Nice pace", written later, above "First!", with
        // replies hidden behind a label counting 2.
        val shown = rows(list).map { it.first() }
        assertTrue(shown[0].endsWith("Trail 10k"))
        assertEquals(listOf(true, true), listOf(shown[1].endsWith("Nice pace"), shown[2].endsWith("First!")))
        assertTrue(texts(row("First!")).contains(page.getString(R.string.ViewRepliesTxt, 2)))

        row("First!").findViewById<View>(R.id.view_replies_tv).performClick()
        waitFor("the replies") { rows(list).size == 5 }
        // The replies follow their thread as Thanks, then Welcome; substringAfter drops each row's
        // first text up to its first space.
        assertEquals(listOf("Thanks", "Welcome"), rows(list).drop(3).map { it.first().substringAfter(' ') })
        assertTrue(texts(row("First!")).contains(page.getString(R.string.HideRepliesTxt)))
        row("First!").findViewById<View>(R.id.view_replies_tv).performClick()
        waitFor("the hidden replies") { rows(list).size == 3 }
        // A reply to the hidden thread shows it again with all its replies, and hiding takes them all away.
        row("First!").findViewById<View>(R.id.reply_tv).performClick()
        type("see you there")
        // Replying to the hidden thread shows it with its two old replies and the new one: 3 + 3 =
        // 6 rows.
        waitFor("the thread with the reply") { rows(list).size == 6 }
        row("First!").findViewById<View>(R.id.view_replies_tv).performClick()
        waitFor("the hidden replies") { rows(list).size == 3 }
        row("First!").findViewById<View>(R.id.view_replies_tv).performClick()
        waitFor("the replies again") { rows(list).size == 6 }
    }

    @Test @Config(qualifiers = "w360dp-h640dp")
    fun b11ThreadsPageOnScrollUntilTheLastOne() {
        val ann = person("ann")
        postId = post("Marathon recap")
        (1..23).forEach { comment(postId, "Well done $it") }
        person("reader"); follow(ann)
        openComments("Marathon recap", 0)
        // Threads come newest first, so row 1, just under the caption, holds "Well done 23".
        waitFor("the first threads") { rows(list).getOrNull(1)?.firstOrNull()?.endsWith("Well done 23") == true }
        val adapter = list.adapter as BaseLazyAdapter
        // Each round scrolls to the last item to ask for the next page and waits until the load
        // has ended.
        repeat(3) { list.scrollToPosition(adapter.itemCount - 1); waitFor("a page") { !adapter.isLoading() } }
        // 24 is the caption plus all 23 threads, each exactly once.
        assertEquals(24, adapter.itemCount)
        assertTrue(rows(list).last().first().endsWith("Well done 1"))
    }

    @Test
    fun b12AddACommentAndRepliesThatJoinTheirThread() {
        thread()
        // cy is the stored "First!" comment; its by field names its author.
        val cy = stored("First!")!!
        openComments("Trail 10k", 3)
        val zone = TimeZone.getDefault()
        try { // on a device east of UTC a new comment is still seconds old
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"))
            type("Count me in")
            // The comment counts as sent once the store holds it and its row no longer shows the
            // posting status text.
            waitFor("the stored comment") { stored("Count me in") != null && rows(list).any { r -> r[0].endsWith("Count me in") && page.getString(R.string.CommentPostingStatusTxt) !in r } }
            row("Count me in").text(R.id.comment_date_tv).let { assertTrue(it, it.endsWith("\u200Bs ")) }
        } finally { TimeZone.setDefault(zone) }
        // A top-level comment has parent 0 and belongs to the signed-in person.
        assertEquals(listOf(0L, Auth.personId), stored("Count me in")!!.let { listOf(it.parent, it.by) })

        val cyName = backend.store.people[cy.by]!!.linkName
        // The reply button shows a hint naming cy and fills the box with "@" plus cy's link name
        // and a space.
        row("First!").findViewById<View>(R.id.reply_tv).performClick()
        assertEquals(page.getString(R.string.CommentReplyHint, cyName), page.requireView().findViewById<TextView>(R.id.reply_hint_tv).text.toString())
        assertEquals("@$cyName ", page.requireView().findViewById<EditText>(R.id.comment_et).text.toString())
        type("see you there")
        waitFor("the reply") { stored("@$cyName see you there") != null }
        // The reply is filed under cy's comment.
        assertEquals(cy.id, stored("@$cyName see you there")!!.parent)

        // The new reply's row offers 2 more replies, the two older ones not yet shown.
        waitFor("the reply's row") { texts(row("see you there")).contains(page.getString(R.string.ViewMoreRepliesTxt, 2)) }
        row("see you there").findViewById<View>(R.id.view_replies_tv).performClick()
        // 7 rows: the caption, "Count me in", "Nice pace", "First!" and its three replies.
        waitFor("the other replies") { rows(list).size == 7 }
        // "Welcome" is also cy's, so the prefix again names cy; the parent is still the thread's
        // top comment, not "Welcome".
        row("Welcome").findViewById<View>(R.id.reply_tv).performClick()
        type("me too")
        waitFor("the reply to a reply") { stored("@$cyName me too") != null }
        assertEquals(cy.id, stored("@$cyName me too")!!.parent)
        // The box is emptied after each send.
        assertEquals("", page.requireView().findViewById<EditText>(R.id.comment_et).text.toString())
    }

    @Test
    fun b13LikeAndUnlikeAComment() {
        thread()
        openComments("Trail 10k", 3)
        row("Nice pace").findViewById<View>(R.id.comment_like_btn).performClick()
        // The stored likes hold just the reader's id.
        waitFor("the like") { stored("Nice pace")!!.likes == setOf(Auth.personId) }
        // Waits for the like's answer so that the unlike goes out only after it.
        letAnswersLand() // the like's answer lands before the unlike goes out, so the two can't arrive in reverse
        // assertSoon waits until the row's count reads the formatted text for one like.
        assertSoon(page.getString(R.string.LikesCountFormat, 1)) { row("Nice pace").text(R.id.like_count_tv) }
        row("Nice pace").findViewById<View>(R.id.comment_like_btn).performClick()
        waitFor("the unlike") { stored("Nice pace")!!.likes.isEmpty() }
        // With no likes left the count text is empty.
        assertSoon("") { row("Nice pace").text(R.id.like_count_tv) }
    }

    @Test
    fun b14DeleteOwnCommentsOrAnyOnOwnPostButNotOthersElsewhere() {
        val post = thread()
        comment(post, "Maybe next week")
        // reader's own comment adds a fourth row: the caption plus 3 threads.
        openComments("Trail 10k", 4)
        val sheet = page.requireView().findViewById<View>(R.id.menu_sheet)
        // On cy's comment under ann's post, the long-press sheet offers report but not delete.
        row("Nice pace").findViewById<View>(R.id.comment_parent_layout).performLongClick()
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.menu_delete_btn, R.id.menu_report_btn).map { sheet.findViewById<View>(it).visibility })
        sheet.findViewById<View>(R.id.menu_cancel_btn).performClick()

        row("Maybe next week").findViewById<View>(R.id.comment_parent_layout).performLongClick()
        // On reader's own comment, the sheet offers delete but not report.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.menu_delete_btn, R.id.menu_report_btn).map { sheet.findViewById<View>(it).visibility })
        sheet.findViewById<View>(R.id.menu_delete_btn).performClick()
        waitFor("the message") { shown(page.requireActivity()).contains(page.getString(R.string.CommentRemovedMessage)) }
        assertEquals(null, stored("Maybe next week"))
        // After the delete, the removed message shows and the list is back to 3 rows.
        assertEquals(3, rows(list).size)

        // become switches to the post's author, read from the store.
        become(backend.store.socialpost.posts[post]!!.by)
        openComments("Trail 10k", 3)
        row("First!").findViewById<View>(R.id.comment_parent_layout).performLongClick()
        page.requireView().findViewById<View>(R.id.menu_delete_btn).performClick()
        // The post's author may delete cy's "First!"; its replies go with it, leaving the caption
        // and "Nice pace".
        waitFor("the thread removed") { rows(list).size == 2 }
        assertEquals(listOf(null, null, null), listOf("First!", "Thanks", "Welcome").map { stored(it) })
    }
}
