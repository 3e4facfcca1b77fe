/*
 * Robolectric tests of the profile screen, built on the SocialTest helpers. Each test sets up
 * people, follows, likes, friendships, blocks and posts through the app's own service calls, or by
 * writing the backend store directly. It then opens the own profile tab or another person's page
 * and checks both what is on screen and what the store holds. Calls made after each signIn act as
 * the person signed in, as the store checks show, so the order of signIn calls decides who acts.
 * The private helpers text, menu and grid read header counts, open a post's action sheet and find
 * the list of the shown tab page.
 */
package app.cyrilix.de.profile

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.acceptFriendRequest
import app.cyrilix.de.base.network.services.addAsFriend
import app.cyrilix.de.base.network.services.blockProfile
import app.cyrilix.de.base.network.services.bookmarkPost
import app.cyrilix.de.base.network.services.followProfile
import app.cyrilix.de.base.network.services.likeProfile

import backend.social

import com.google.android.material.tabs.TabLayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** B16-B22: a profile page and its tabs. */
class ProfileTest : SocialTest() {
    /**
     * Returns the view's current text as a plain String, so counters can be compared with strings
     * such as "1".
     */
    private fun text(page: android.app.Activity, id: Int) = page.findViewById<android.widget.TextView>(id).text.toString()

    /** B16: the own profile tab shows name, link name, group, counts and bio; the avatar opens full size; a pull refreshes the counts. */
    @Test
    fun b16_ownProfileShowsHeaderAndRefreshes() {
        val ann = signIn("b16.ann@example.org", "Ann", "Lee")
        // Writes ann's record directly under the store lock, giving her a bio and an avatar
        // without going through the app.
        server { people[ann]!!.about = "Runs in Berlin"; people[ann]!!.profileImage = "ann.jpg" }
        signIn("b16.bob@example.org", "Bob", "Stone")
        // bob follows and likes ann, so ann's own header should read 1 follower, 0 friends and 1
        // like.
        call { Services.Social().followProfile(ann, it) }
        call { Services.Social().likeProfile(ann, it) }
        signIn("b16.ann@example.org")
        val main = tab(R.id.profile_nav)
        see(main, "Ann Lee", "@b16.ann", "Runs in Berlin")
        // The expected list follows the order followers, friends, likes: one follow and one like
        // from bob and no friendship give 1, 0, 1.
        assertEquals(listOf("1", "0", "1"), listOf(text(main, R.id.sp0013_followers_count), text(main, R.id.sp0013_friends_count), text(main, R.id.sp0013_likes_count)))
        // Tapping the avatar shows the full-size overlay; advance moves time on so the change has
        // landed before its visibility is read.
        tap(main, R.id.profile_image)
        advance(1000)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.big_avatar_lyt).visibility)
        tap(main, R.id.big_avatar_lyt)
        advance(1000)
        assertEquals(View.GONE, main.findViewById<View>(R.id.big_avatar_lyt).visibility)

        // A second follower is added from another account while ann's page stays open, so only the
        // refresh can bring in the new count.
        signIn("b16.carl@example.org", "Carl", "Diaz")
        call { Services.Social().followProfile(ann, it) }
        signIn("b16.ann@example.org")
        pull(main, R.id.sp0013_swipe_refresh)
        // waitFor keeps checking until the refreshed followers count reads 2.
        waitFor("two followers") { text(main, R.id.sp0013_followers_count) == "2" }
    }

    /** B17, B18, B19: follow and unfollow, like and unlike, ask for friendship and withdraw it, remove a friend, on others' profiles. */
    @Test
    fun b17_b18_b19_followLikeAndFriendsFromAProfile() {
        val bob = signIn("b17.bob@example.org", "Bob", "Stone")
        val carl = signIn("b17.carl@example.org", "Carl", "Diaz")
        // ann signs in last, so she is the one acting in addAsFriend below.
        val ann = signIn("b17.ann@example.org", "Ann", "Lee")
        // ann asks carl and carl accepts, so ann and carl start as friends while ann has no tie to
        // bob.
        call { Services.Social().addAsFriend(carl, it) }
        signIn("b17.carl@example.org")
        call { Services.Social().acceptFriendRequest(ann, it) }
        signIn("b17.ann@example.org")
        val main = tab(R.id.profile_nav)

        val page = profile(main, bob)
        see(page, "Bob Stone", "Follow", "Like", "Add friend")
        // Each tap below flips a label and a store relation: follow, like, then a pending friend
        // request from ann to bob.
        tap(page, "Follow")
        see(page, "Following")
        assertTrue(server { social.follows(ann, bob) })
        tap(page, "Like")
        see(page, "Liked")
        assertTrue(server { social.has(social.likes, ann, bob) })
        tap(page, "Add friend")
        see(page, "Requested")
        assertTrue(server { social.has(social.requests, ann, bob) })
        // Withdrawing a pending request asks first; confirm answers yes, and the label goes back
        // to Add friend.
        tap(page, "Requested")
        confirm()
        see(page, "Add friend")
        // Unfollow and unlike take effect without a confirm call here.
        tap(page, "Following")
        see(page, "Follow")
        tap(page, "Liked")
        see(page, "Like")
        // After the undo steps, none of the three relations from ann to bob may remain.
        assertFalse(server { social.follows(ann, bob) || social.has(social.likes, ann, bob) || social.has(social.requests, ann, bob) })

        val friend = profile(main, carl)
        // On a friend's page the friend button reads Friends; tapping it and confirming ends the
        // friendship in the store.
        see(friend, "Carl Diaz", "Friends")
        tap(friend, R.id.add_friend_btn)
        confirm()
        see(friend, "Add friend")
        assertFalse(server { social.friends(ann, carl) })
    }

    /** B20: another's profile › more: copy the link name; block (confirmed) closes the page. */
    @Test
    fun b20_copyLinkNameAndBlock() {
        val bob = signIn("b20.bob@example.org", "Bob", "Stone")
        val ann = signIn("b20.ann@example.org", "Ann", "Lee")
        val page = profile(tab(R.id.profile_nav), bob)
        see(page, "Bob Stone")
        tap(page, R.id.sp0013_more_btn)
        tap(page, R.id.setting_menu_copy_profile_btn)
        // The copied text is bob's link name, which here matches the part of his sign-in address
        // before the @.
        assertEquals("b20.bob", (page.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        tap(page, R.id.sp0013_more_btn)
        // Blocking asks for confirmation; after confirm the page finishes itself, checked through
        // isFinishing.
        tap(page, R.id.setting_menu_block_btn)
        confirm()
        waitFor("the page to close") { page.isFinishing }
        assertTrue(server { social.has(social.blocks, ann, bob) })
    }

    /** B21: a profile's posts, gallery and bookmarks tabs; a tile opens its post. */
    @Test
    fun b21_postsGalleryAndBookmarkTabs() {
        val ann = signIn("b21.ann@example.org", "Ann", "Lee")
        // ann's own post is kept so that she can bookmark it later.
        val mine = post("my own words")
        signIn("b21.bob@example.org", "Bob", "Stone")
        post("bob on monday")
        // bob ends up with four posts, of which only these two carry an image.
        val photos = listOf(photoPost("bob photo one"), photoPost("bob photo two"))
        post("bob on tuesday")
        signIn("b21.ann@example.org")
        // ann bookmarks one of bob's photo posts and her own text post, so her bookmarks tab
        // should hold two tiles.
        call { Services.SocialPost().bookmarkPost(photos[0], it) }
        call { Services.SocialPost().bookmarkPost(mine, it) }
        val main = tab(R.id.profile_nav)
        // bob's id is looked up in the store by his link name.
        val page = profile(main, server { personByLinkName("b21.bob")!!.id })
        see(page, "bob on tuesday", "bob on monday")
        // The posts tab of bob's page lists all four of his posts.
        waitFor("four posts") { grid(page).adapter!!.itemCount == 4 }
        page.findViewById<TabLayout>(R.id.tab_lyt).getTabAt(1)!!.select()
        // Tab 1 is the gallery: it holds only the two photo posts, and the text post must be gone
        // from the screen.
        waitFor("the gallery") { grid(page).adapter!!.itemCount == 2 && !shown(page).contains("bob on monday") }

        // On ann's own profile, tab 2 lists her bookmarks.
        main.findViewById<TabLayout>(R.id.tab_lyt).getTabAt(2)!!.select()
        waitFor("two bookmarks") { grid(main).adapter!!.itemCount == 2 }
        see(main, "my own words")
        tap(main, "my own words")
        // Tapping a tile starts a new BA0018AC page showing that post.
        see(started(BA0018AC::class.java), "my own words")
    }

    /** B22: the tagged tab lists the posts that mention the person. */
    @Test
    fun b22_taggedTab() {
        val bob = signIn("b22.bob@example.org", "Bob", "Stone")
        signIn("b22.carl@example.org", "Carl", "Diaz")
        // carl writes two posts that mention bob's link name and one that does not.
        post("great run with @b22.bob today")
        post("no mention here")
        post("@b22.bob sets the pace")
        signIn("b22.ann@example.org", "Ann", "Lee")
        val page = profile(tab(R.id.profile_nav), bob)
        see(page, "Bob Stone")
        // Tab 3 is the tagged tab.
        page.findViewById<TabLayout>(R.id.tab_lyt).getTabAt(3)!!.select()
        see(page, "great run with @b22.bob today", "@b22.bob sets the pace")
        assertFalse(shown(page).contains("no mention here"))
        // On the own tagged tab, another's post opened after an own one offers no delete.
        signIn("b22.bob@example.org")
        // bob's own post that mentions himself also lands on his tagged tab.
        post("@b22.bob my own note")
        val own = tab(R.id.profile_nav)
        own.findViewById<TabLayout>(R.id.tab_lyt).getTabAt(3)!!.select()
        see(own, "@b22.bob my own note", "@b22.bob sets the pace")
        // bob's own post offers delete; after cancelling, carl's post must hide delete, so the
        // sheet does not keep its state from the post opened before.
        assertEquals(View.VISIBLE, menu(own, "@b22.bob my own note").findViewById<View>(R.id.menu_delete_btn).visibility)
        own.findViewById<View>(R.id.menu_cancel_btn).performClick()
        assertEquals(View.GONE, menu(own, "@b22.bob sets the pace").findViewById<View>(R.id.menu_delete_btn).visibility)
        // The system rebuilds the own profile (the screen turned): the tagged tab lists Bob's tags again.
        val turned = mainOn(R.id.profile_nav)
        advance(100)
        turned.get().findViewById<TabLayout>(R.id.tab_lyt).getTabAt(3)!!.select()
        see(turned.get(), "@b22.bob my own note", "@b22.bob sets the pace")
        turned.recreate()
        turned.get().findViewById<TabLayout>(R.id.tab_lyt).getTabAt(3)!!.select()
        see(turned.get(), "@b22.bob my own note", "@b22.bob sets the pace")
    }

    /** Opens the menu of the shown post reading [text]; the menu sheet. */
    private fun menu(page: Activity, text: String): View {
        // find returns the first visible TextView whose text equals text exactly; the loop then
        // climbs parents until one holds the post's menu button, which is taken as the post's row.
        var row = find(page.window.decorView, text)!!
        while (row.findViewById<View>(R.id.post_menu_btn) == null) row = row.parent as View
        row.findViewById<View>(R.id.post_menu_btn).performClick()
        // Gives the sheet time to open before it is returned.
        advance(500)
        return page.findViewById(R.id.menu_sheet)
    }

    /** B16-B19 rules: the own profile offers edit, posting and invites; another's offers back, follow, like and friendship, for a company as colleagues. */
    @Test
    fun ownProfileAndOthersOfferTheirOwnActions() {
        val bob = signIn("own.bob@example.org", "Bob", "Stone")
        val club = signIn("own.club@example.org", "Club", "Nord")
        // With base group ids set on club's record, its pages speak of colleagues rather than
        // friends, as the checks below expect.
        server { people[club]!!.baseGroupId = 2001; people[club]!!.baseGroupParentId = 2000 }
        signIn("own.club@example.org")
        val main = tab(R.id.profile_nav)
        see(main, "Club Nord", "Edit profile", "Colleagues")
        // isShown is true only when the view and all its ancestors are visible, so these checks
        // follow what the user can actually see.
        listOf(R.id.sp0013_add_post_btn, R.id.sp0013_invite_btn).forEach { assertTrue(main.findViewById<View>(it).isShown) }
        listOf(R.id.sp0013_back_btn, R.id.profile_follow_btn, R.id.add_friend_btn).forEach { assertFalse(main.findViewById<View>(it).isShown) }
        val page = profile(main, bob)
        see(page, "Bob Stone", "Follow", "Like", "Add colleague")
        assertTrue(page.findViewById<View>(R.id.sp0013_back_btn).isShown)
        listOf(R.id.sp0013_add_post_btn, R.id.sp0013_invite_btn, R.id.edit_profile_btn).forEach { assertFalse(page.findViewById<View>(it).isShown) }
    }

    /** B17 error path: a follow the server refuses (the person blocked me meanwhile) shows its message and keeps the button. */
    @Test
    fun refusedFollowShowsTheServersMessage() {
        val bob = signIn("ref.bob@example.org", "Bob", "Stone")
        val ann = signIn("ref.ann@example.org", "Ann", "Lee")
        // The page is opened while bob still allows ann; the block comes afterwards, so the page
        // still offers a follow that the server then refuses.
        val page = profile(tab(R.id.profile_nav), bob)
        see(page, "Bob Stone", "Follow")
        signIn("ref.bob@example.org")
        call { Services.Social().blockProfile(ann, it) }
        signIn("ref.ann@example.org")
        tap(page, "Follow")
        // The server's refusal text appears and the button keeps its Follow label.
        see(page, "This profile is not available.", "Follow")
        assertFalse(server { social.follows(ann, bob) })
    }

    /** B21 rule: the posts grid pages by the last post's time: 23 posts come in two pages, in order, each once. */
    @Test
    fun wallPagesAtTheEnd() {
        val bob = signIn("page.bob@example.org", "Bob", "Stone")
        // bob writes 23 posts numbered 0 to 22; number 22 is the newest and should show first.
        repeat(23) { post("post number $it") }
        signIn("page.ann@example.org", "Ann", "Lee")
        val page = profile(tab(R.id.profile_nav), bob)
        see(page, "post number 22")
        val list = grid(page)
        // The first page holds 20 posts.
        waitFor("the first page") { list.adapter!!.itemCount == 20 }
        // Each round scrolls far past the end to ask for the next page, then waits until the
        // adapter has stopped loading.
        repeat(3) { list.scrollBy(0, 100_000); advance(300); waitFor { !(list.adapter as app.cyrilix.de.base.adapters.BaseLazyAdapter).isLoading() } }
        // 20 from the first page plus 3 from the second make 23, so no post came twice and none
        // was lost over the three rounds.
        assertEquals(23, list.adapter!!.itemCount)
        list.scrollBy(0, 100_000)
        // The oldest post, number 0, is shown at the very end.
        see(page, "post number 0")
    }

    /**
     * ViewPager2 keeps its pages in an inner RecyclerView, its first child; the holder at the
     * pager's current item is the shown tab page, and its list_rv is the grid.
     */
    private fun grid(page: android.app.Activity): RecyclerView {
        val pager = page.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager)
        // Gives the pager time to lay out and bind its current page; the !! below fails if it has
        // not.
        advance(500)
        return (pager.getChildAt(0) as RecyclerView).let { rv ->
            val holder = rv.findViewHolderForAdapterPosition(pager.currentItem)!!
            holder.itemView.findViewById(R.id.list_rv)
        }
    }
}
