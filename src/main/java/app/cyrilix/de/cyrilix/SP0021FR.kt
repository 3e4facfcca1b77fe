/*
 * A fragment that shows a paged list of people (friends or colleagues, their requests, followers,
 * followings, blocks or likers) for one person, and lets the user act on each row. newInstance
 * sets the target person and list type, onCreateView builds the presenter with the inner delegate,
 * and onViewCreated sets the title, adapter and first fetch. Each fetch sends lastDate to the
 * presenter, whose delegate appends the page and stores the next cursor, and scrollEnd asks for
 * further pages. On the signed-in person's own friends or followers list, a title button switches
 * to the paired list and restarts paging. Row actions go through the presenter, and the delegate
 * then edits the row at the given index.
 */
package app.cyrilix.de.cyrilix

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.SP0021Adapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.UserListType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.SP0021ResultInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLTextView

/**
 * Acts as its own scroll-end listener for paging and as the adapter's click listener for row
 * actions.
 */
class SP0021FR : FragmentBase(), OnScrollEndsListener, SP0021Adapter.UsersClickListener {

    companion object {
        @JvmStatic
        fun newInstance(targetPersonId: Int, listType: UserListType) =
            SP0021FR().apply {
                this.targetPersonId = targetPersonId
                this.listType = listType
            }
    }

    private val TAG = "!!!"

    var presenter: SP0021VP? = null

    private lateinit var rootView: View

    /**
     * The default is the signed-in person's id. Only when the target equals that id does
     * initComponents show the toggle button.
     */
    private var targetPersonId = Auth.personId
    /**
     * This is not fixed after creation: fetchList rewrites it to whichever half of the friends or
     * followers pair is active.
     */
    private var listType: UserListType = UserListType.FRIENDS

    /**
     * The paging cursor: 0.0 asks for the first page, and each successful response replaces it
     * with the cursor for the next page.
     */
    private var lastDate = 0.0
    private var listAdapter: SP0021Adapter? = null
    /**
     * The same list object is handed to the adapter in initList, and every change to it here is
     * followed by a notify call so the rows redraw.
     */
    private var list: MutableList<SP0021ResultInfo> = mutableListOf()

    /**
     * This stays false until a response says more pages exist, so scrollEnd cannot fetch before
     * the first page arrives.
     */
    private var canLoadMore: Boolean = false
    /**
     * False selects the primary list of a pair (friends or followers), and true selects the paired
     * list (requests or followings).
     */
    private var isTitleButtonActived: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.sp0021_fr, container, false)

        // The presenter is created only when absent, so a presenter that is already set is kept if
        // the view is inflated again.
        if (presenter == null) {
            presenter = SP0021VP(requireContext(), SP0021VPDelegateImpl())
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initComponents()
    }

    override fun scrollEnd() {
        // No fetch is made while the adapter reports a load in progress or the last response said
        // there are no more pages, which keeps one page request in flight at a time.
        if (!listAdapter?.isLoading()!! && canLoadMore) {
            fetchList()
        }
    }

    private fun initComponents() {
        when (listType) {
            UserListType.FRIENDS -> {
                // Auth.isHuman picks the friends wording when true and the colleagues wording when
                // false, for both the page title and the toggle target.
                val primaryTitle =
                    when (Auth.isHuman) {
                        true -> R.string.SP0021FriendsPageTitle
                        false -> R.string.SP0021ColleaguesPageTitle
                    }
                val secondaryTitle =
                    when (Auth.isHuman) {
                        true -> R.string.SP0021FriendRequestPageTitle
                        false -> R.string.SP0021ColleagueRequestPageTitle
                    }
                view!!.findViewById<SPLTextView>(R.id.sp0021_page_title)
                    .text = getText(primaryTitle)
                // The toggle button appears only on the signed-in person's own list. For anyone
                // else, only the primary list can be seen.
                if (targetPersonId == Auth.personId) {
                    initTitleButton(
                        primaryTitle, secondaryTitle,
                        R.color.slc_pc10, R.color.slc_ic10
                    )
                }
            }
            UserListType.FOLLOWERS -> {
                val primaryTitle = R.string.SP0021FollowersPageTitle
                val secondaryTitle = R.string.SP0021FollowingsPageTitle
                view!!.findViewById<SPLTextView>(R.id.sp0021_page_title)
                    .text = getText(primaryTitle)
                if (targetPersonId == Auth.personId) {
                    initTitleButton(
                        primaryTitle, secondaryTitle,
                        R.color.slc_pc10, R.color.slc_ic10
                    )
                }
            }
            UserListType.FOLLOWINGS -> {
                val primaryTitle = R.string.SP0021FollowingsPageTitle
                view!!.findViewById<SPLTextView>(R.id.sp0021_page_title)
                    .text = getText(primaryTitle)
                // fetchList loads the followings half of the followers pair only while this is set.
                isTitleButtonActived = true
            }
            // BLOCKS and LIKERS have no paired list, so no toggle button and no flag are set up.
            UserListType.BLOCKS -> {
                val primaryTitle = R.string.SP0021BlocksPageTitle
                view!!.findViewById<SPLTextView>(R.id.sp0021_page_title)
                    .text = getText(primaryTitle)
            }
            UserListType.LIKERS -> {
                val primaryTitle = R.string.SP0021LikesPageTitle
                view!!.findViewById<SPLTextView>(R.id.sp0021_page_title)
                    .text = getText(primaryTitle)
            }
            UserListType.FRIEND_REQUEST -> {
                val primaryTitle = when (Auth.isHuman) {
                    true -> {R.string.SP0021FriendRequestPageTitle}
                    false -> {R.string.SP0021ColleagueRequestPageTitle}
                }
                view!!.findViewById<SPLTextView>(R.id.sp0021_page_title)
                    .text = getText(primaryTitle)
                // fetchList loads the request half of the friends pair only while this is set.
                isTitleButtonActived = true
            }
        }

        // The adapter must exist before fetchList runs, because fetchList calls showProgress and
        // setListType on it.
        initList()
        fetchList()

        Tools.setScrollEndListener(
            rootView.findViewById<RecyclerView>(R.id.sp0021_users_rv),
            this
        )

        rootView.findViewById<SPLButton>(R.id.sp0021_back_btn)
            .setOnClickListener {
                finishPage()
            }
    }

    /**
     * With the flag false, as it is on normal entry, the button shows the passive title, which is
     * the list the user can switch to. The click handler passes the same four ids on to
     * changePageItems.
     */
    private fun initTitleButton(activePageTitleResourceId: Int, passivePageTitleResourceId: Int,
                                activeButtonTextColorResourceId: Int, passiveButtonTextColorResourceId: Int) {
        view!!.findViewById<SPLButton>(R.id.sp0021_page_title_button)
            .text = getText(
                when(isTitleButtonActived) {
                    true -> activePageTitleResourceId
                    false -> passivePageTitleResourceId
                }
            )

        view!!.findViewById<SPLButton>(R.id.sp0021_page_title_button)
            .visibility = View.VISIBLE
        view!!.findViewById<SPLButton>(R.id.sp0021_page_title_button)
            .setOnClickListener {
                changePageItems(
                    activePageTitleResourceId, passivePageTitleResourceId,
                    activeButtonTextColorResourceId, passiveButtonTextColorResourceId
                )
            }
    }

    /**
     * For example, on FOLLOWERS the page title starts as Followers and the button as Followings. A
     * click sets the flag to true, the button turns to slc_pc10 with the text Followers, and the
     * page title becomes Followings. A second click reverses all three.
     */
    private fun changePageItems(activePageTitleResourceId: Int, passivePageTitleResourceId: Int,
                                activeButtonTextColorResourceId: Int, passiveButtonTextColorResourceId: Int) {
        isTitleButtonActived = !isTitleButtonActived

        view!!.findViewById<SPLButton>(R.id.sp0021_page_title_button)
            .setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    when(isTitleButtonActived) {
                        true -> activeButtonTextColorResourceId
                        false -> passiveButtonTextColorResourceId
                    }
                )
            )

        view!!.findViewById<SPLButton>(R.id.sp0021_page_title_button)
            .text = getText(
                when(isTitleButtonActived) {
                    true -> activePageTitleResourceId
                    false -> passivePageTitleResourceId
                }
            )

        view!!.findViewById<SPLTextView>(R.id.sp0021_page_title)
            .text = getText(
                when(isTitleButtonActived) {
                    true ->  passivePageTitleResourceId
                    false -> activePageTitleResourceId
                }
            )

        // Without this reload, the rows of the previous list would stay on screen under the new
        // title.
        refresh()
    }

    private fun refresh() {
        // The other list of the pair starts from its own first page.
        lastDate = 0.0
        list.clear()
        listAdapter?.notifyDataSetChanged()
        fetchList()
    }

    private fun initList() {
        // The anonymous subclass gives the adapter access to the presenter. presenter!! depends on
        // onCreateView having created the presenter before the adapter asks for it.
        listAdapter =
            object : SP0021Adapter(requireContext(), list, listType, this@SP0021FR) {
                override fun getPresenter(): SP0021VP {
                    return presenter!!
                }
            }
        rootView.findViewById<RecyclerView>(R.id.sp0021_users_rv)
            .adapter = listAdapter
    }

    private fun fetchList() {
        // Both indicators are cleared by the delegate, either in getListSuccess or in its
        // hideLoading.
        listAdapter?.showProgress()
        showLoading()

        when (listType) {
            // FRIENDS and FRIEND_REQUEST share a branch, and the flag chooses between them. For
            // example, FRIENDS after a toggle becomes FRIEND_REQUEST and calls
            // fetchFriendRequests, and the adapter is told so it renders request rows.
            UserListType.FRIENDS, UserListType.FRIEND_REQUEST -> {
                if (isTitleButtonActived) {
                    listType = UserListType.FRIEND_REQUEST
                    listAdapter?.setListType(UserListType.FRIEND_REQUEST)
                    fetchFriendRequests()
                } else {
                    listType = UserListType.FRIENDS
                    listAdapter?.setListType(UserListType.FRIENDS)
                    fetchFriends()
                }
            }
            UserListType.FOLLOWERS, UserListType.FOLLOWINGS -> {
                if (isTitleButtonActived) {
                    listType = UserListType.FOLLOWINGS
                    listAdapter?.setListType(UserListType.FOLLOWINGS)
                    fetchFollowings()
                } else {
                    listType = UserListType.FOLLOWERS
                    listAdapter?.setListType(UserListType.FOLLOWERS)
                    fetchFollowers()
                }
            }
            // These types ignore the flag and keep their listType.
            UserListType.BLOCKS ->  fetchBlocks()
            UserListType.LIKERS -> fetchLikers()
        }
    }

    private fun fetchFriends() {
        presenter?.getFriends(targetPersonId, lastDate)
    }

    private fun fetchFollowers() {
        presenter?.getFollowers(targetPersonId, lastDate)
    }

    private fun fetchFollowings() {
        presenter?.getFollowings(targetPersonId, lastDate)
    }

    private fun fetchLikers() {
        presenter?.getProfileLikers(targetPersonId, lastDate)
    }

    private fun fetchBlocks() {
        // Blocks and friend requests are requested with only the cursor, not targetPersonId.
        presenter?.getProfileBlocks(lastDate)
    }

    private fun fetchFriendRequests() {
        presenter?.getFriendRequests(lastDate)
    }

    override fun onProfileClick(personId: Int) {
        // Tapping one's own row opens nothing.
        if (personId != Auth.personId)
            FragmentLoader.SP.loadProfilePage(requireContext(), personId)
    }

    override fun onFollowClick(personId: Int, index: Int) {
        showLoading()
        // The row index travels through the presenter so that the response can update that exact
        // row.
        presenter?.followProfile(personId, index)
    }

    override fun onUnfollowClick(personId: Int, index: Int) {
        showLoading()
        presenter?.unFollowProfile(personId, index)
    }

    override fun onRemoveClick(personId: Int, index: Int) {
        showLoading()
        presenter?.removeFriend(personId, index)
    }

    override fun acceptRequest(personId: Int, index: Int) {
        showLoading()
        presenter?.acceptFriend(personId, index)
    }

    override fun rejectRequest(personId: Int, index: Int) {
        showLoading()
        presenter?.rejectFriend(personId, index)
    }


    /**
     * The presenter reports results through these callbacks, and each one changes this fragment's
     * state.
     */
    inner class SP0021VPDelegateImpl : SP0021VPDelegate {
        override fun getListSuccess(
            list: List<SP0021ResultInfo>,
            canLoadMore: Boolean,
            lastDate: Double
        ) {
            this@SP0021FR.hideLoading()

            // The cursor and the more flag are stored before the rows are appended, and the next
            // scrollEnd depends on both.
            this@SP0021FR.lastDate = lastDate
            this@SP0021FR.canLoadMore = canLoadMore
            listAdapter?.hideProgress()
            Log.i(TAG, "getListSuccess: ")
            // Pages are appended, so the list grows with each scroll. Only refresh clears it.
            this@SP0021FR.list.addAll(list)
            listAdapter?.notifyDataSetChanged()
        }

        override fun hideLoading() {
            // Clears the adapter's progress row as well as the fragment's loading indicator, since
            // fetchList showed both.
            listAdapter?.hideProgress()
            this@SP0021FR.hideLoading()
        }

        override fun followProfileResponse(isFollowed: Boolean, index: Int) {
            // Following changes only the IFollow entry in the row's data map and redraws that
            // single row. The row stays in the list.
            list[index].data.put("IFollow", isFollowed)
            listAdapter?.notifyItemChanged(index)
            // Marks the host activity's result as OK with an empty Intent after any change to a
            // relationship.
            requireActivity().setResult(Activity.RESULT_OK, Intent())
        }

        override fun unFollowProfileResponse(isFollowed: Boolean, index: Int) {
            // Unfollowing removes the row entirely instead of updating its flag, so the whole list
            // is redrawn.
            list.removeAt(index)
            listAdapter?.notifyDataSetChanged()
            requireActivity().setResult(Activity.RESULT_OK, Intent())
        }

        override fun removeFriendResponse(index: Int) {
            // Removing a friend, accepting a request and rejecting one all drop the row at the
            // index sent with the click.
            list.removeAt(index)
            listAdapter?.notifyDataSetChanged()
            requireActivity().setResult(Activity.RESULT_OK, Intent())
        }

        override fun acceptFriendReqSuccess(index: Int) {
            list.removeAt(index)
            listAdapter?.notifyDataSetChanged()
            requireActivity().setResult(Activity.RESULT_OK, Intent())
        }

        override fun rejectFriendReqSuccess(index: Int) {
            list.removeAt(index)
            listAdapter?.notifyDataSetChanged()
            requireActivity().setResult(Activity.RESULT_OK, Intent())
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            // Forwards the presenter's message to the fragment base's own showMessage.
            this@SP0021FR.showMessage(text, title, messageType)
        }
    }

}
