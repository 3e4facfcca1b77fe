/*
 * Robolectric tests for the user lists a profile opens in BA0018AC: friends, friend requests,
 * followers, followings, likers, and paging by scroll. Relationships are set up with
 * Services.Social calls wrapped in call { }, each made as whoever signIn made current last, so the
 * order of signIn calls decides who acts. Each test checks the list on screen and, where it
 * matters, the server's social state through server { }.
 */
package app.cyrilix.de.profile

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.enums.FragmentType
import app.cyrilix.de.base.enums.UserListType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.acceptFriendRequest
import app.cyrilix.de.base.network.services.addAsFriend
import app.cyrilix.de.base.network.services.followProfile
import app.cyrilix.de.base.network.services.likeProfile
import app.cyrilix.de.base.utils.FragmentLoader

import backend.social

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** B23-B25: the user lists a profile opens. */
class FriendsTest : SocialTest() {
    /** Makes [a] and [b] friends through a request and its acceptance; [a] is signed in after. */
    private fun befriend(a: String, b: String) {
        // b signs in first, only to learn its id; a sends the request, b accepts it, and a signs
        // in last, so a is the current user afterwards.
        val bId = signIn(b)
        val aId = signIn(a)
        call { Services.Social().addAsFriend(bId, it) }
        signIn(b)
        call { Services.Social().acceptFriendRequest(aId, it) }
        signIn(a)
    }

    /** B23: someone's friends list; a row opens that friend's profile. */
    @Test
    fun b23_aPersonsFriends() {
        signIn("b23.carl@example.org", "Carl", "Diaz")
        signIn("b23.dave@example.org", "Dave", "Kim")
        val bob = signIn("b23.bob@example.org", "Bob", "Stone")
        befriend("b23.bob@example.org", "b23.carl@example.org")
        befriend("b23.bob@example.org", "b23.dave@example.org")
        signIn("b23.ann@example.org", "Ann", "Lee")
        // Ann views Bob's profile, where the friends count must be 2.
        val page = profile(tab(R.id.profile_nav), bob)
        see(page, "Bob Stone")
        assertEquals("2", page.findViewById<android.widget.TextView>(R.id.sp0013_friends_count).text.toString())
        tap(page, R.id.sp0013_cl_friends)
        val list = started(BA0018AC::class.java)
        see(list, "Friends", "b23.carl", "Carl Diaz", "b23.dave", "Dave Kim")
        // On someone else's friends list, the title button is hidden.
        assertFalse(list.findViewById<android.view.View>(R.id.sp0021_page_title_button).isShown)
        tap(list, "b23.dave")
        see(started(BA0018AC::class.java), "Dave Kim", "@b23.dave")
    }

    /** B24, B19: own friends list › requests: accept one, reject another; remove a friend from the friends list. */
    @Test
    fun b24_acceptOrRejectFriendRequestsAndRemoveAFriend() {
        // New people on each run, as FeedBase.person makes them: surefire's retry of a failed run finds the first run's at the stand-in.
        val p = "b24.${System.nanoTime() % 1_000_000}"
        val bob = signIn("$p.bob@example.org", "Bob", "Stone")
        val carl = signIn("$p.carl@example.org", "Carl", "Diaz")
        val dave = signIn("$p.dave@example.org", "Dave", "Kim")
        val ann = signIn("$p.ann@example.org", "Ann", "Lee")
        befriend("$p.ann@example.org", "$p.dave@example.org")
        // Bob and Carl each send Ann a friend request.
        listOf("$p.bob@example.org", "$p.carl@example.org").forEach { signIn(it); call { Services.Social().addAsFriend(ann, it) } }
        signIn("$p.ann@example.org")
        val main = tab(R.id.profile_nav)
        tap(main, R.id.sp0013_cl_friends)
        val list = started(BA0018AC::class.java)
        see(list, "Friends", "$p.dave", "Friend requests")
        tap(list, "Friend requests")
        see(list, "$p.bob", "$p.carl")
        // Dave is already a friend, so he must not show among the requests.
        assertFalse(shown(list).contains("$p.dave"))
        val rv = list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.sp0021_users_rv)
        // Looks only at rows the RecyclerView has attached, and throws if none shows [name].
        fun row(name: String) = (0 until rv.childCount).map { rv.getChildAt(it) }.first { texts(it).contains(name) }
        row("$p.bob").findViewById<android.view.View>(R.id.btn_accept_rv_friend_request_item).performClick()
        waitFor("bob accepted") { !shown(list).contains("$p.bob") }
        row("$p.carl").findViewById<android.view.View>(R.id.btn_reject_rv_friend_request_item).performClick()
        waitFor("carl rejected") { !shown(list).contains("$p.carl") }
        // Once both requests are handled, the list shows its empty text.
        see(list, "No one here yet")
        // Accepting made Bob a friend, and rejecting left no request to Ann.
        assertTrue(server { social.friends(ann, bob) && social.requests.none { it.to == ann } })

        tap(list, "Friends")
        see(list, "$p.bob", "$p.dave")
        // On the friends list, this row button removes the friend.
        row("$p.dave").findViewById<android.view.View>(R.id.btn_follow).performClick()
        waitFor("dave removed") { !shown(list).contains("$p.dave") }
        // Neither Dave, just removed, nor Carl, whose request was rejected, is Ann's friend.
        assertFalse(server { social.friends(ann, dave) || social.friends(ann, carl) })
    }

    /** B25: own followers (follow one back), switched to followings; a profile's likers. */
    @Test
    fun b25_followersFollowingsAndLikers() {
        val ann = signIn("b25.ann@example.org", "Ann", "Lee")
        val bob = signIn("b25.bob@example.org", "Bob", "Stone")
        // Bob and then Carl each follow and like Ann.
        call { Services.Social().followProfile(ann, it) }
        call { Services.Social().likeProfile(ann, it) }
        val carl = signIn("b25.carl@example.org", "Carl", "Diaz")
        call { Services.Social().followProfile(ann, it) }
        call { Services.Social().likeProfile(ann, it) }
        signIn("b25.ann@example.org")
        // Ann follows Bob, so his row offers Unfollow and Carl's offers Follow.
        call { Services.Social().followProfile(bob, it) }
        val main = tab(R.id.profile_nav)
        tap(main, R.id.sp0013_cl_followers)
        val list = started(BA0018AC::class.java)
        see(list, "Followers", "b25.bob", "Unfollow", "b25.carl", "Follow", "Following")
        tap(list, "Follow")
        // Once Ann follows Carl back, two rows offer Unfollow.
        waitFor("carl's row to offer unfollow") { shown(list).count { it == "Unfollow" } == 2 }
        assertTrue(server { social.follows(ann, carl) })
        tap(list, "Following")
        see(list, "b25.bob", "b25.carl", "Followers")

        // Dave, a fresh user, opens the likes on Ann's profile.
        signIn("b25.dave@example.org", "Dave", "Kim")
        val page = profile(main, ann)
        see(page, "Ann Lee")
        tap(page, R.id.sp0013_cl_likes)
        see(started(BA0018AC::class.java), "Likes", "b25.bob", "Bob Stone", "b25.carl", "Carl Diaz")
        // A followings list opened as such lists whom the person follows.
        call { Services.Social().followProfile(bob, it) }
        // Opens the followings list of Auth.personId, which is Dave after his signIn.
        FragmentLoader.SP.loadUserListPage(main, Auth.personId, UserListType.FOLLOWINGS, FragmentType.USERS_LIST_FRAGMENT)
        see(started(BA0018AC::class.java), "Following", "b25.bob")
    }

    /** B25 rule: user lists page by the last row's time: 21 followers come in two pages, each once; the own row offers no button. */
    @Test
    fun followersPageAtTheEnd() {
        val ann = signIn("fp.ann@example.org", "Ann", "Lee")
        // 21 followers, one more than a first page of 20.
        repeat(21) { signIn("fp.f$it@example.org", "Fan", "No$it"); call { c -> Services.Social().followProfile(ann, c) } }
        signIn("fp.ann@example.org")
        val main = tab(R.id.profile_nav)
        tap(main, R.id.sp0013_cl_followers)
        val list = started(BA0018AC::class.java)
        val rv = list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.sp0021_users_rv)
        waitFor("the first page") { rv.adapter!!.itemCount == 20 }
        // fp.f20, the last follower, is on the first page.
        see(list, "fp.f20")
        // Scrolls three times and waits after each until loading stops, so any duplicate request
        // from a repeated scroll end would show in the count.
        repeat(3) { rv.scrollBy(0, 100_000); waitFor { !(rv.adapter as app.cyrilix.de.base.adapters.BaseLazyAdapter).isLoading() } }
        // Exactly 21 rows means the second page came once, with nothing added twice.
        assertEquals(21, rv.adapter!!.itemCount)
        // fp.f0, the first follower, arrives only with the second page.
        see(list, "fp.f0")
    }
}
