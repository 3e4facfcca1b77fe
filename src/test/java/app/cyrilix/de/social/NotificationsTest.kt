/*
 * Tests the notifications tab SP0012FR of MainActivity. One test has several people act on one
 * person through the app's own service calls, then checks the list, newest first, and the intent
 * each tap starts; the other puts 25 notices straight into the store, pages to the end and
 * refreshes. open() must run after the notices exist, since it only waits until loading ended and
 * a row shows, and it sets page, which list and tap need.
 */
package app.cyrilix.de.social

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.enums.FragmentType
import app.cyrilix.de.base.enums.UserListType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.addAsFriend
import app.cyrilix.de.base.network.services.addComment
import app.cyrilix.de.base.network.services.likePost
import app.cyrilix.de.base.network.services.likeProfile
import app.cyrilix.de.cyrilix.SP0012FR
import app.cyrilix.de.cyrilix.SP0019FR

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The notifications tab (B15): the list, paging, refresh, and what a tap opens. */
class NotificationsTest : FeedBase() {
    private lateinit var page: SP0012FR
    /**
     * A getter, so each use finds the RecyclerView in the fragment's current view.
     */
    private val list get() = page.requireView().findViewById<RecyclerView>(R.id.sp0012_rv)

    private fun open() {
        page = tab(R.id.notification_nav, SP0012FR::class.java).second
        // Waits for the first load to end and at least one row to show.
        waitFor("the notifications") { !(list.adapter as BaseLazyAdapter).isLoading() && rows(list).isNotEmpty() }
    }

    private fun tap(row: String, id: Int): Intent {
        rowOf(list, row).findViewById<View>(id).performClick()
        // nextStartedActivity hands out the intent the click started and removes it, so each tap
        // reads its own intent.
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    /**
     * Notices begin with the actor's link name, read here under the store's lock.
     */
    private fun link(id: Int) = synchronized(backend.store) { backend.store.people[id]!!.linkName }

    @Test
    fun b15NotificationsOfFollowsLikesCommentsAndRequestsOpenTheirTarget() {
        val me = person("me")
        val post = post("Race day")
        // person() signs each new person in, so every action below is made by that person.
        val fan = person("fan").also { follow(me) }
        val liker = person("liker").also { call { Services.SocialPost().likePost(post, it) } }
        val critic = person("critic")
        // The comment's id comes back as a Long; the intent carries it as an Int.
        val comment = call { Services.SocialComment().addComment(post, "Go go", 0, it) }.getJSONObject("data").getLong("CommentId")
        val friend = person("friend").also { call { Services.Social().addAsFriend(me, it) } }
        val admirer = person("admirer").also { call { Services.Social().likeProfile(me, it) } }
        // Signs "me" in again, so the tab shows the notices addressed to me.
        become(me)
        open()
        // The list is newest first, the reverse of the order in which the people acted.
        assertEquals(listOf("${link(admirer)} liked your profile", "${link(friend)} sent you a friend request", "${link(critic)} commented on your post",
            "${link(liker)} liked your post", "${link(fan)} started following you"), rows(list).map { it[0] })
        // Both notices about the post show its text as their second text.
        assertEquals(listOf("Race day", "Race day"), rows(list).filter { "your post" in it[0] }.map { it[1] })

        // A tap on the name opens the actor's profile, which carries their personId.
        tap("started following", R.id.user_name).let { assertEquals(fan, it.getIntExtra("personId", 0)) }
        tap("liked your post", R.id.parent_lyt).let {
            assertEquals(FragmentType.POST_VIEWER, it.getSerializableExtra("fragmentType")); assertEquals(post, it.getStringExtra("ACTIVITY_ID"))
        }
        tap("liked your profile", R.id.parent_lyt).let { assertEquals(admirer, it.getIntExtra("personId", 0)) }
        // A friend request opens the friend-request list of me, not the sender's profile.
        tap("friend request", R.id.user_name).let {
            assertEquals(UserListType.FRIEND_REQUEST, it.getSerializableExtra("listType")); assertEquals(me, it.getIntExtra("TARGET_PERSON_ID", 0))
        }
        tap("commented", R.id.parent_lyt).let {
            assertEquals(listOf<Any?>(FragmentType.COMMENTS_FRAGMENT, post, comment.toInt()),
                listOf(it.getSerializableExtra("fragmentType"), it.getStringExtra("ACTIVITY_ID"), it.getIntExtra("comment_target_id", 0)))
            // Starts the page activity with the intent, as the system would, to see that the
            // comment is found.
            val comments = fragmentOf(launch(BA0018AC::class.java, it).get(), SP0019FR::class.java)
            val rows = comments.requireView().findViewById<RecyclerView>(R.id.comments_rv)
            // Two rows: the post and the critic's comment.
            waitFor("the post and its comment") { rows(rows).size == 2 && rows(rows)[1].firstOrNull() == "${link(critic)} Go go" }
        }
    }

    @Test @Config(qualifiers = "w360dp-h640dp")
    fun b15NotificationsPageOnScrollAndRefresh() {
        val me = person("busy")
        val fan = person("fan")
        become(me)
        // 25 notices from one person, more than the first page of the small screen.
        synchronized(backend.store) { repeat(25) { backend.store.notify(me, fan, 1, emptyMap()) } }
        open()
        val adapter = list.adapter as BaseLazyAdapter
        // Two scrolls to the end load the rest, 25 items in all.
        repeat(2) { list.scrollToPosition(adapter.itemCount - 1); waitFor("a page") { !adapter.isLoading() } }
        assertEquals(25, adapter.itemCount)

        synchronized(backend.store) { backend.store.notify(me, fan, 4, emptyMap()) }
        // The list is scrolled to the top before the pull that refreshes it.
        list.scrollToPosition(0)
        pull(page.requireView().findViewById(R.id.swipe_refresh_lyt))
        // The newest notice must be first after the refresh.
        waitFor("the new notification") { !adapter.isLoading() && rows(list).firstOrNull()?.firstOrNull() == "${link(fan)} liked your profile" }
    }
}
