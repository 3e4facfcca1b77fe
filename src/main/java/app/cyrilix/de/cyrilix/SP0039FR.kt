/*
 * Shows a single post, whose id is passed to newInstance, in a feed list and lets the user like,
 * bookmark, share, comment on, report, follow or delete it. Requests go to the presenter SP0039VP,
 * and its results come back through SP0039VPDelegateImpl, which updates the shared posts list and
 * the adapter. User actions from the adapter arrive through PostActionsDelegateImpl and are sent
 * either to the presenter or to another page through FragmentLoader. A bottom sheet holds the
 * per-post menu, and the back button closes that sheet before it leaves the page.
 */
package app.cyrilix.de.cyrilix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.FeedListAdapter
import app.cyrilix.de.base.enums.ActionType
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.PostPermissionType
import app.cyrilix.de.base.enums.ReportTargetType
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

class SP0039FR : FragmentBase(), OnScrollEndsListener {
    private lateinit var rootView: View
    private var feedListAdapter: FeedListAdapter? = null
    private var presenter: SP0039VP? = null
    /**
     * This is the same list object given to FeedListAdapter, so every change here must be followed
     * by a notify call on the adapter.
     */
    private val posts: MutableList<Any> = ArrayList()
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var postMenuBottomSheet: LinearLayout
    /**
     * Set only through newInstance and sent to the presenter by fetchFeeds.
     */
    private var defaultPostId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // While the sheet is expanded, back only closes it. Otherwise the callback disables itself
        // before calling onBackPressed again, because while still enabled it would receive that
        // same back press and never let the activity handle it. The isInitialized check covers a
        // back press that arrives before setupPostsMenuBottomSheet has run.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (::bottomSheetBehavior.isInitialized && bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
                    hidePostsMenu()
                else {
                    this.isEnabled = false
                    requireActivity().onBackPressed()
                }
            }
        }

        // Passing the fragment as lifecycle owner removes the callback when the fragment is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.sp0039_fr, container, false)

        // The presenter is kept if the fragment instance outlives its view, so pagination state is
        // not lost when the view is inflated again.
        if (presenter == null) {
            presenter = SP0039VP(this, SP0039VPDelegateImpl())
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initComponents()
    }

    private fun initComponents() {
        feedListAdapter = FeedListAdapter(
            requireActivity().baseContext, posts, PostActionsDelegateImpl()
        )

        rootView.findViewById<SPLRecyclerView>(R.id.feed_rv).adapter = feedListAdapter

        setupPostsMenuBottomSheet()
        initListeners()

        // getPostSuccess appends to the list, so fetching again over a list that is already filled
        // would add the post twice. A recreated view therefore reuses the posts it already has.
        if (posts.size == 0) {
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt)
                .setRefreshing(true)
            fetchFeeds()
        }
    }

    private fun initListeners() {
        // view is non-null here because this is called only from onViewCreated through
        // initComponents.
        view!!.findViewById<SPLButton>(R.id.sp0039_btn_back).setOnClickListener {
            finishPage()
        }

        // Refresh
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt)
            .setOnRefreshListener { refreshFeeds() }

        Tools.setScrollEndListener(rootView.findViewById<RecyclerView>(R.id.feed_rv), this)
    }

    /**
     * The steps run in order: empty the list, reset the presenter's paging fields, redraw the
     * now-empty adapter, then request again.
     */
    private fun refreshFeeds() {
        posts.clear()
        feedListAdapter?.hideProgress()

        // Reset pagination
        presenter?.lastPostDate = 0.0
        presenter?.canLoadMoreFeeds = true

        feedListAdapter!!.notifyDataSetChanged()
        fetchFeeds()
    }

    /**
     * adapterPosition must be a valid index into posts; otherwise removeAt throws.
     */
    fun refreshFeedsAfterDeleting(adapterPosition: Int) {
        posts.removeAt(adapterPosition)
        feedListAdapter!!.notifyItemRemoved(adapterPosition)
    }

    /**
     * The progress shown here is cleared by the delegate's hideLoading.
     */
    private fun fetchFeeds() {
        feedListAdapter?.showProgress()
        presenter?.getPost(defaultPostId)
    }

    override fun scrollEnd() {
    }

    /**
     * The owner branch shows copy and delete, and the other branch shows notify, report, unfollow
     * and copy. Lines after the branch then hide notify and copy in both cases. Listeners are set
     * again on each call, so they act on the postInfo and adapterPosition passed in this time.
     */
    private fun showPostsMenu(postInfo: PostInfo, adapterPosition: Int) {
        if (postInfo.personId == Auth.personId) {
            postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_copy_btn).visibility =
                View.VISIBLE
            postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_delete_btn).visibility =
                View.VISIBLE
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
            postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_unfollow_btn).visibility =
                View.VISIBLE
            postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_copy_btn).visibility =
                View.VISIBLE
            postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_delete_btn).visibility =
                View.GONE
        }
        postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_notify_btn).visibility = View.GONE
        postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_copy_btn).visibility = View.GONE
        // When iFollow is false, this follows the person. When it is true or when basicPersonInfo
        // is null, it unfollows. followProfileResponse later clears the loading shown here.
        postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_unfollow_btn)
            .setOnClickListener {
                showLoading(getString(R.string.PleaseWait))
                if (postInfo.basicPersonInfo?.iFollow == false)
                    presenter?.followProfile(postInfo.personId, adapterPosition)
                else
                    presenter?.unFollowProfile(postInfo.personId, adapterPosition)
                hidePostsMenu()
            }

        // A null basicPersonInfo gets the Unfollow label, which matches the unfollow request the
        // listener above sends in that case.
        if (postInfo.basicPersonInfo == null || postInfo.basicPersonInfo?.iFollow!!)
            postMenuBottomSheet.findViewById<SPLTextView>(R.id.menu_unfollow_btn_txt)
                .setText(getString(R.string.UnfollowItem))
        else
            postMenuBottomSheet.findViewById<SPLTextView>(R.id.menu_unfollow_btn_txt)
                .setText(getString(R.string.FollowItem))

        postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_notify_btn)
            .setOnClickListener { hidePostsMenu() }

        postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_report_btn)
            .setOnClickListener {
                FragmentLoader.SP.loadReportPage(requireContext(), postInfo.activityId, ReportTargetType.POST)
                hidePostsMenu()
            }
        postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_cancel_btn)
            .setOnClickListener { hidePostsMenu() }

        // Expanding the sheet makes the next back press close it, because the callback in onCreate
        // checks for this state.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun hidePostsMenu() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * showPopupDialog returns a pair: first is the dialog, which owns the window and dismiss, and
     * second is its inflated content view.
     */
    private fun showSharePostDialog(activityId: String) {
        val dialogView = showPopupDialog(R.layout.layout_share_post_dialog, null)

        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The dialog is stretched to the full screen width, and its height follows its content.
        dialogView.first.window?.setLayout(width, height)

        dialogView.second.findViewById<SPLButton>(R.id.btn_share_post).setOnClickListener {
            // The loading shown here is cleared only when the presenter calls the delegate's
            // hideLoading.
            showLoading(getString(R.string.PleaseWait))

            dialogView.first.dismiss()
            presenter?.sharePost(
                activityId,
                dialogView.second.findViewById<SPLEditText>(R.id.dialog_comment_et).text.toString(),
                dialogView.second.findViewById<SwitchCompat>(R.id.comments_status_switch).isChecked
            )
        }

        dialogView.second.findViewById<SPLButton>(R.id.btn_cancel).setOnClickListener {
            dialogView.first.dismiss()
        }
    }

    /**
     * This must run before showPostsMenu or hidePostsMenu is used, because it sets both lateinit
     * fields. The helper ties the sheet to the dim background view.
     */
    private fun setupPostsMenuBottomSheet() {
        postMenuBottomSheet = rootView.findViewById<LinearLayout>(R.id.menu_sheet)
        val bottomSheetHelper = BottomSheetHelper(postMenuBottomSheet)
        bottomSheetBehavior =
            bottomSheetHelper.setupBottomSheet(rootView.findViewById<View>(R.id.dim_background))
    }

    /**
     * The presenter calls these methods to report results.
     */
    inner class SP0039VPDelegateImpl : SP0039VPDelegate {
        override fun getPostSuccess(postInfo: PostInfo) {
            posts.add(postInfo)
            feedListAdapter?.notifyDataSetChanged()
        }

        /**
         * posts holds Any, so the item at this position is cast to PostInfo. The follow state is
         * changed in place, and only that row is redrawn.
         */
        override fun followProfileResponse(isFollowed: Boolean, adapterPosition: Int) {
            (posts[adapterPosition] as PostInfo).basicPersonInfo?.iFollow = isFollowed
            feedListAdapter?.notifyItemChanged(adapterPosition)
            this@SP0039FR.hideLoading()
        }

        override fun onActionStatusChanged(activityId: String, actionType: ActionType, status: Int) {
            // The adapter finds the affected post by activityId, not by position.
            feedListAdapter?.updateActionsStatus(activityId, actionType, status)
        }

        override fun onPostShareSuccess() {
            this@SP0039FR.showMessage(getString(R.string.SharePostSuccessMessage))
        }

        /**
         * The steps run in order: show the message, close the menu, remove the row, then leave the
         * page.
         */
        override fun onPostDeleteSuccess(adapterPosition: Int) {
            this@SP0039FR.showMessage(getString(R.string.DeletePostSuccess))
            hidePostsMenu()
            refreshFeedsAfterDeleting(adapterPosition)
            finishPage()
        }

        /**
         * This clears all three loading indicators: the swipe spinner, the adapter's progress and
         * the fragment's own loading view.
         */
        override fun hideLoading() {
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            feedListAdapter?.hideProgress()
            this@SP0039FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            // This forwards to FragmentBase's implementation of showMessage.
            super@SP0039FR.showMessage(text, title, messageType)
        }
    }

    inner class PostActionsDelegateImpl : PostActionsListener {
        /**
         * Only LIKE and BOOKMARK are sent to the presenter, and every other action type is ignored
         * here. The new status comes back through onActionStatusChanged.
         */
        override fun onAction(activityId: String, actionType: ActionType, status: Int) {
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

        override fun onMenuClick(postInfo: PostInfo, adapterPosition: Int) {
            showPostsMenu(postInfo, adapterPosition)
        }

        override fun onCommentsClick(postInfo: PostInfo) {
            FragmentLoader.SP.loadCommentsPage(requireContext(), postInfo)
        }

        override fun onHashTagClick(hashTag: String) {
            FragmentLoader.SP.loadHashTagsPage(requireContext(), hashTag)
        }

        override fun onPostDeleteClick(postId: String, adapterPosition: Int) {
            showLoading("")
            // presenter is set in onCreateView, so it is non-null while the list exists. The
            // loading is shown with empty text.
            presenter!!.deletePost(postId, adapterPosition)
        }

        override fun onSharePost(postInfo: PostInfo) {
            // Only posts whose permission equals PUBLIC.value open the share dialog. Any other
            // value shows an error dialog instead.
            if (postInfo.permission == PostPermissionType.PUBLIC.value)
                showSharePostDialog(postInfo.activityId)
            else
                showMessageDialog(getString(R.string.ResharePrivacyMessage), MessageType.Error)
        }

        override fun getBaseFragment(): FragmentBase {
            // This gives the adapter access to the hosting fragment.
            return this@SP0039FR
        }

        override fun getEmptyListMessage(): String? {
            return null
        }

        override fun onProfileClick(personId: Int) {
            FragmentLoader.SP.loadProfilePage(requireContext(), personId)
        }

        override fun onCopyPostLinkClick(postId: String) {

        }
    }

    companion object {
        @JvmStatic
        fun newInstance(activityId: String): SP0039FR {
            // The post id is stored on the new instance and read later by fetchFeeds.
            val fragment = SP0039FR()
            fragment.defaultPostId = activityId

            return fragment
        }
    }
}
