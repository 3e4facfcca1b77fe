/*
 * Shows a paged feed of posts in a pull-to-refresh list, with a bottom-sheet menu for actions on a
 * single post. SP0009FR asks its presenter SP0009VP for pages through getStream; results and
 * errors come back through the inner SP0009VPDelegateImpl, which appends posts and clears the
 * loading indicators. The list field posts is shared with FeedListAdapter, and every change to it
 * is followed by a notify call on the adapter. Taps on a post reach PostActionsDelegateImpl, which
 * opens the menu, starts presenter requests or loads other pages. The back button closes an open
 * menu before it leaves the screen.
 */
package app.cyrilix.de.cyrilix

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SwitchCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.FeedListAdapter
import app.cyrilix.de.base.enums.ActionType
import app.cyrilix.de.base.enums.FragmentType
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.PostPermissionType
import app.cyrilix.de.base.enums.ReportTargetType
import app.cyrilix.de.base.enums.UserListType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.interfaces.PostActionsListener
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.utils.helpers.BottomSheetHelper
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLEditText
import app.cyrilix.de.base.widgets.SPLRecyclerView
import app.cyrilix.de.base.widgets.SPLTextView

import com.google.android.material.bottomsheet.BottomSheetBehavior

class SP0009FR : FragmentBase(), OnScrollEndsListener {

    private var feedListAdapter: FeedListAdapter? = null
    private var posts: MutableList<Any> = mutableListOf()

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var postMenuBottomSheet: LinearLayout

    private var presenter: SP0009VP? = null

    private lateinit var rootView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The bottom sheet is only assigned in onViewCreated, so a back press that arrives
                // before that must not read bottomSheetBehavior; the isInitialized check keeps it
                // from throwing.
                if (this@SP0009FR::bottomSheetBehavior.isInitialized &&
                    bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED
                ) {
                    hidePostsMenu()
                } else {
                    // The callback switches itself off first so that the following onBackPressed
                    // goes to the next handler instead of coming straight back here.
                    isEnabled = false
                    requireActivity().onBackPressed()
                }
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.sp0009_fr, container, false)

        // The presenter is kept in a field and created only once, so a view recreated from the
        // back stack reuses the same presenter and its paging state.
        if (presenter == null) {
            presenter = SP0009VP(this, SP0009VPDelegateImpl())
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initComponents()
    }

    override fun scrollEnd() {
        // A new page is requested only when the adapter is not already loading and the presenter
        // still reports more feeds, so repeated scroll-end events during one load do not start
        // duplicate requests.
        if (!feedListAdapter?.isLoading()!! && presenter?.canLoadMoreFeeds == true) {
            feedListAdapter?.showProgress()

            fetchFeeds()
        }
    }

    // initialize the components, set up the views, adapters, UI elements, listeners, etc.
    private fun initComponents() {
        // posts is handed to the adapter, and the fragment edits that list and then calls the
        // matching notify method on the adapter.
        feedListAdapter = FeedListAdapter(requireActivity().baseContext, posts, PostActionsDelegateImpl());

        rootView.findViewById<SPLRecyclerView>(R.id.feed_rv).adapter = feedListAdapter

        setupPostsMenuBottomSheet()
        initListeners()

        // The initial request is only made when the list is empty.
        if (posts.size == 0) {
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = true

            fetchFeeds()
        }
    }

    // sets up the event listeners for the views in the fragment.
    private fun initListeners() {
        view!!.findViewById<SPLButton>(R.id.btn_open_friend_request_page_sp000pfr)
            .setOnClickListener {
                FragmentLoader.SP.loadUserListPage(
                    requireContext(),
                    Auth.personId,
                    UserListType.FRIEND_REQUEST,
                    FragmentType.USERS_LIST_FRAGMENT
                )
            }

        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener {
            refreshFeeds()
        }

        // Registers this fragment as the scroll-end listener of the list, so scrollEnd drives the
        // loading of further pages.
        Tools.setScrollEndListener(rootView.findViewById<SPLRecyclerView>(R.id.feed_rv), this);
    }

    /**
     * Clears the list, the adapter progress and the presenter's paging fields (lastPostDate,
     * canLoadMoreFeeds, postInfos) before fetching, so the reload starts from fresh state.
     */
    private fun refreshFeeds() {
        posts.clear()
        feedListAdapter?.notifyDataSetChanged()

        feedListAdapter?.hideProgress()

        presenter?.lastPostDate = 0.0
        presenter?.canLoadMoreFeeds = true
        presenter?.postInfos?.clear()

        fetchFeeds()
    }

    /**
     * Removes one item in place without a reload, so adapterPosition must still point at the
     * deleted post; removing index 3 from 10 posts shifts the later ones to indices 3 to 8.
     */
    fun refreshFeedsAfterDeleting(adapterPosition: Int) {
        posts.removeAt(adapterPosition)
        feedListAdapter!!.notifyItemRemoved(adapterPosition)
    }

    private fun fetchFeeds() {
        feedListAdapter?.showProgress()

        presenter?.getStream()
    }

    private fun showPostsMenu(postInfo: PostInfo, adapterPosition: Int) {

        // The author of the post gets copy and delete, while anyone else gets report, block and
        // unfollow; each branch resets visibility because the same sheet views are reused for
        // every post.
        if (postInfo.personId == Auth.personId) {
            postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_copy_btn).visibility =
                View.VISIBLE
            postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_delete_btn).visibility =
                View.VISIBLE
            // Items shown for someone else's post before are hidden again.
            listOf(R.id.menu_report_btn, R.id.menu_block_btn, R.id.menu_unfollow_btn).forEach {
                postMenuBottomSheet.findViewById<LinearLayout>(it).visibility = View.GONE
            }

            postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_copy_btn)
                .setOnClickListener {
                }

            postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_delete_btn)
                .setOnClickListener {
                    feedListAdapter!!.onPostDeleteClick(postInfo.activityId, adapterPosition)
                }
        } else {
            postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_notify_btn).visibility =
                View.VISIBLE
            postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_report_btn).visibility =
                View.VISIBLE
            postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_block_btn).visibility =
                View.VISIBLE
            postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_unfollow_btn).visibility =
                View.VISIBLE
            postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_copy_btn).visibility =
                View.VISIBLE
            postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_delete_btn).visibility =
                View.GONE
        }

        postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_notify_btn)
            .setOnClickListener {
                hidePostsMenu()
            }

        postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_report_btn)
            .setOnClickListener {
                FragmentLoader.SP.loadReportPage(
                    requireContext(),
                    postInfo.activityId,
                    ReportTargetType.POST
                )
                hidePostsMenu()
            }

        // The label says Unfollow when the author is followed or when nothing is known about them,
        // and Follow only when iFollow is false.
        if (postInfo.basicPersonInfo == null || postInfo.basicPersonInfo!!.iFollow) {
            postMenuBottomSheet.findViewById<SPLTextView>(R.id.menu_unfollow_btn_txt).text =
                getString(R.string.UnfollowItem)
        } else {
            postMenuBottomSheet.findViewById<SPLTextView>(R.id.menu_unfollow_btn_txt).text =
                getString(R.string.FollowItem)
        }

        postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_notify_btn).visibility = View.GONE
        postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_copy_btn).visibility = View.GONE

        postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_unfollow_btn)
            .setOnClickListener {
                // A null basicPersonInfo counts like a followed author here, which matches the
                // Unfollow label chosen above.
                showLoading(getString(R.string.PleaseWait))
                // The call matches the label set above; the outcome comes back through
                // followProfileResponse.
                if (postInfo.basicPersonInfo?.iFollow == false)
                    presenter?.followProfile(postInfo.personId, adapterPosition)
                else
                    presenter?.unFollowProfile(postInfo.personId, adapterPosition)
                hidePostsMenu()
            }

        postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_block_btn)
            .setOnClickListener {
                blockProfile(postInfo.personId)
                hidePostsMenu()
            }

        postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_cancel_btn).setOnClickListener {
            hidePostsMenu()
        }

        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Asks for confirmation before blocking; the block request is sent only on Yes.
     */
    private fun blockProfile(personId: Int) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        val title: String = getString(R.string.BlockItem)
        val message: String = getString(R.string.AlertBlockUserDescription)

        builder.setTitle(title)
        builder.setMessage(message)
        // The dialog cannot be dismissed by tapping outside it, so the user has to pick Yes or
        // Cancel.
        builder.setCancelable(false)
        builder.setPositiveButton(
            getString(R.string.Yes)
        ) { dialog, _ ->
            dialog.dismiss()
            showLoading(getString(R.string.PleaseWait))
            // The result arrives through blockProfileRequestResponse, which reloads the whole
            // feed.
            presenter?.blockProfile(personId)
        }
        builder.setNegativeButton(
            getString(R.string.Cancel)
        ) { dialog, _ ->
            dialog.dismiss()
            hideLoading()
        }

        val errorLogoutSessionDialog: AlertDialog = builder.create()
        errorLogoutSessionDialog.show()
    }

    private fun hidePostsMenu() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun showSharePostDialog(activityId: String) {
        // showPopupDialog returns the dialog together with its inflated view, which are split into
        // two values here.
        val (sharePostDialog, sharePostDialogView) = showPopupDialog(
            R.layout.layout_share_post_dialog,
            null
        )

        // The dialog is stretched to the full screen width while its height follows the content.
        sharePostDialog.getWindow()?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        sharePostDialogView.findViewById<SPLButton>(R.id.btn_share_post).setOnClickListener {
            showLoading(getString(R.string.PleaseWait))

            sharePostDialog.dismiss()

            // The typed comment and the switch state are read when the button is pressed; success
            // is handled by onPostShareSuccess.
            presenter?.sharePost(
                activityId,
                sharePostDialogView.findViewById<SPLEditText>(R.id.dialog_comment_et).text.toString(),
                sharePostDialogView.findViewById<SwitchCompat>(R.id.comments_status_switch).isChecked
            )
        }
        sharePostDialogView.findViewById<SPLButton>(R.id.btn_cancel).setOnClickListener {
            sharePostDialog.dismiss()
        }
    }

    private fun setupPostsMenuBottomSheet() {
        postMenuBottomSheet = rootView.findViewById<LinearLayout>(R.id.menu_sheet)

        val bottomSheetHelper = BottomSheetHelper(postMenuBottomSheet)

        // A tap on the dim background outside the sheet closes the menu.
        rootView.findViewById<View>(R.id.dim_background).setOnClickListener(View.OnClickListener {
            hidePostsMenu()
        })

        // The helper ties the sheet to the dim view and returns the behavior used by the show and
        // hide calls.
        bottomSheetBehavior = bottomSheetHelper.setupBottomSheet(rootView.findViewById<View>(R.id.dim_background)!!)
    }

    inner class SP0009VPDelegateImpl : SP0009VPDelegate {

        // appends a newly loaded page of posts to the list
        override fun getStreamSuccess(postInfos: MutableList<PostInfo>) {
            // An empty page adds nothing and sends no notify call.
            if (postInfos.size > 0) {
                posts.addAll(postInfos);
                // The inserted range starts at the old list size; with 20 posts and a page of 10,
                // posts grows to 30 and the adapter is told about 10 items starting at 20.
                feedListAdapter?.notifyItemRangeInserted(posts.size - postInfos.size, postInfos.size)
            }
        }

        // updates the follow status of the post's author and refreshes the item
        override fun followProfileResponse(isFollowed: Boolean, adapterPosition: Int) {
            (posts[adapterPosition] as PostInfo).basicPersonInfo?.iFollow = isFollowed
            // The entry at adapterPosition is cast to PostInfo and its follow flag is updated, so
            // only that row is rebound to show the new state.
            feedListAdapter?.notifyItemChanged(adapterPosition)
            this@SP0009FR.hideLoading()
        }

        // reloads the feed after a block request
        override fun blockProfileRequestResponse(status: Int) {
            // The status is not inspected; any response leads to a full reload, which clears the
            // list and fetches from the start.
            refreshFeeds()
        }

        // updates the adapter to reflect the new status of an action (e.g., like or bookmark)
        override fun onActionStatusChanged(activityId: String, actionType: ActionType, status: Int) {
            feedListAdapter?.updateActionsStatus(activityId, actionType, status)
        }

        // show a success message after a post was shared or deleted
        override fun onPostShareSuccess() {
            this@SP0009FR.showMessage(getString(R.string.SharePostSuccessMessage))
        }

        override fun onPostDeleteSuccess(adapterPosition: Int) {
            // The success message is shown before the row is removed, using the position captured
            // when the menu was opened.
            this@SP0009FR.showMessage(getString(R.string.DeletePostSuccess))
            refreshFeedsAfterDeleting(adapterPosition)
        }

        // stops the refresh indicator, the list progress and the loading dialog
        override fun hideLoading() {
            // Clears all three indicators together: the swipe spinner from refreshFeeds or the
            // first load, the list progress row, and the dialog from showLoading.
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false

            feedListAdapter?.hideProgress()

            this@SP0009FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            // Forwards presenter messages unchanged to the fragment's own showMessage.
            this@SP0009FR.showMessage(text, title, messageType);
        }

    }

    inner class PostActionsDelegateImpl : PostActionsListener {

        override fun getBaseFragment(): FragmentBase {
            // Gives the adapter a reference to the fragment that hosts the list.
            return this@SP0009FR;
        }

        override fun getEmptyListMessage(): String {
            // Text the adapter can show when the feed has no posts.
            return getString(R.string.SP0009NoFeedFound);
        }

        override fun onCopyPostLinkClick(postId: String) {
        }

        override fun onCommentsClick(postInfo: PostInfo) {
            // Opens the comments page for the tapped post.
            FragmentLoader.SP.loadCommentsPage(requireContext(), postInfo)
        }

        override fun onPostDeleteClick(postId: String, adapterPosition: Int) {
            // The menu is closed before the request, and the presenter reports the outcome through
            // onPostDeleteSuccess.
            showLoading("");

            hidePostsMenu()

            presenter!!.deletePost(postId, adapterPosition)
        }

        override fun onMenuClick(postInfo: PostInfo, adapterPosition: Int) {
            // Opens the bottom-sheet menu for the tapped post and keeps its position for later
            // updates.
            showPostsMenu(postInfo, adapterPosition)
        }

        override fun onProfileClick(personId: Int) {
            // Opens the profile page of the tapped person.
            FragmentLoader.SP.loadProfilePage(requireContext(), personId)
        }

        override fun onSharePost(postInfo: PostInfo) {
            hidePostsMenu()

            // Only posts whose permission equals PUBLIC can be reshared; any other value shows an
            // error dialog instead of the share dialog.
            if (postInfo.permission == PostPermissionType.PUBLIC.value)
                showSharePostDialog(postInfo.activityId) else showMessageDialog(
                getString(R.string.ResharePrivacyMessage),
                MessageType.Error
            )
        }

        override fun onAction(activityId: String, actionType: ActionType, status: Int) {
            hidePostsMenu()

            // Only likes and bookmarks go to the presenter; other action types are ignored,
            // although the menu has already been closed.
            when (actionType) {
                ActionType.LIKE -> {
                    presenter?.likePost(activityId, status)
                }
                ActionType.BOOKMARK -> {
                    presenter?.bookmarkPost(activityId, status)
                }
                else -> {}
            }
        }

        override fun onHashTagClick(hashTag: String) {
            // Opens the page for the tapped hashtag.
            FragmentLoader.SP.loadHashTagsPage(requireContext(), hashTag)
        }

    }
}
