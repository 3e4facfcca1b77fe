/*
 * Shows posts from the presenter's getTags for one person as a feed with per-post actions.
 * onCreate restores personId, and onCreateView creates the presenter once, loading the first page
 * only when posts is empty; scrollEnd loads further pages. Presenter results return through
 * SP0013TagsVPDelegateImpl, which appends posts and passes action status to the adapter. Taps
 * inside feed rows arrive at PostActionsDelegateImpl, which calls the presenter or hands share
 * dialogs and the post menu to the parent SP0013FR. Deleting runs from the menu through
 * onPostDeleteClick and presenter.deletePost, and ends in onPostDeleteSuccess removing the row.
 */
package app.cyrilix.de.cyrilix.sp0013

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.FeedListAdapter
import app.cyrilix.de.base.enums.ActionType
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.PostPermissionType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.interfaces.PostActionsListener
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.widgets.SPLRecyclerView

class SP0013TagsFr : FragmentBase(), OnScrollEndsListener {
    private lateinit var rootView: View
    private var presenter: SP0013TagsVP? = null
    /**
     * This list backs FeedListAdapter directly, so every change to it must be followed by a notify
     * call at the same positions.
     */
    private val posts = mutableListOf<Any>()
    private var feedListAdapter: FeedListAdapter? = null
    private var personId = 0

    companion object {
        @JvmStatic
        fun newInstance(personId: Int): SP0013TagsFr {
            val sp0013TagsFr = SP0013TagsFr()
            // personId is stored on a field and survives recreation only through the saved bundle,
            // under the shared PERSON_ID_TAG.
            sp0013TagsFr.personId = personId
            return sp0013TagsFr
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        rootView = inflater.inflate(R.layout.sp0013_list_fr, container, false)
        if (presenter == null) {
            presenter = SP0013TagsVP(this, SP0013TagsVPDelegateImpl())
        }
        initComponents()
        return rootView;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            personId = savedInstanceState.getInt(PERSON_ID_TAG)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(PERSON_ID_TAG, personId)
    }

    override fun scrollEnd() {
        // Loads more only when the adapter is not already loading and the presenter reports more
        // pages, which avoids duplicate requests from repeated scroll-end events.
        if (feedListAdapter?.isLoading()!!.not()) {
            if (presenter?.canLoadMoreFeeds == true) {
                feedListAdapter?.showProgress()
                fetchFeeds()
            }
        }
    }

    private fun initComponents() {
        // The adapter shares posts and routes row taps to PostActionsDelegateImpl.
        feedListAdapter = FeedListAdapter(requireActivity().baseContext, posts, PostActionsDelegateImpl())
        rootView.findViewById<SPLRecyclerView>(R.id.list_rv).adapter = feedListAdapter
        Tools.setScrollEndListener(rootView.findViewById<SPLRecyclerView>(R.id.list_rv), this)
        // A rebuilt view that still holds posts does not fetch the first page again.
        if (posts.size == 0)
            fetchFeeds()
    }

    private fun fetchFeeds() {
        feedListAdapter?.showProgress()
        presenter?.getTags(personId)
    }

    inner class SP0013TagsVPDelegateImpl : SP0013TagsVPDelegate {
        override fun getWallSuccess(postInfos: MutableList<PostInfo>) {
            if (postInfos.size > 0) {
                posts.addAll(postInfos)
                // For example, 20 existing posts plus 10 new ones give a size of 30, so the
                // insertion starts at index 20 and covers 10 items.
                val newPostsStartAt = posts.size - postInfos.size
                feedListAdapter?.notifyItemRangeInserted(newPostsStartAt, postInfos.size)
            }
        }

        override fun onActionStatusChanged(
            activityId: String,
            actionType: ActionType,
            status: Int,
        ) {
            // The adapter updates the row whose post matches activityId with the new like or
            // bookmark status.
            feedListAdapter?.updateActionsStatus(activityId, actionType, status)
        }

        override fun onPostShareSuccess() {
            this@SP0013TagsFr.showMessage(getString(R.string.SharePostSuccessMessage))
        }

        override fun onPostDeleteSuccess(adapterPosition: Int) {
            this@SP0013TagsFr.showMessage(getString(R.string.DeletePostSuccess))
            (parentFragment as SP0013FR).hidePostsMenu()
            refreshFeedsAfterDeleting(adapterPosition)
        }

        fun refreshFeedsAfterDeleting(adapterPosition: Int) {
            // Expects adapterPosition to still match the post's index in posts, as it did when the
            // menu was opened.
            posts.removeAt(adapterPosition)
            feedListAdapter!!.notifyItemRemoved(adapterPosition)
        }

        override fun hideLoading() {
            // Only the adapter's progress row is hidden here.
            feedListAdapter?.hideProgress()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0013TagsFr.showMessage(text, title, messageType)
        }
    }

    inner class PostActionsDelegateImpl : PostActionsListener {
        override fun onAction(activityId: String, actionType: ActionType, status: Int) {
            // Only LIKE and BOOKMARK reach the presenter, and every other action type is ignored.
            when (actionType) {
                ActionType.LIKE -> presenter?.likePost(activityId, status)
                ActionType.BOOKMARK -> presenter?.bookmarkPost(activityId, status)
                else -> {}
            }
        }

        override fun onSharePost(postInfo: PostInfo) {
            // Only public posts can be shared. Any other permission shows an error dialog instead.
            if (postInfo.permission == PostPermissionType.PUBLIC.value) {
                // The presenter is given to the dialog so that the share runs through it and its
                // result returns as onPostShareSuccess.
                presenter?.let {
                    (parentFragment as SP0013FR).showSharePostDialog(
                        it,
                        postInfo.activityId
                    )
                }
            } else {
                showMessageDialog(
                    getString(R.string.ResharePrivacyMessage),
                    MessageType.Error
                )
            }
        }

        override fun onProfileClick(personId: Int) {
            FragmentLoader.SP.loadProfilePage(requireContext(), personId)
        }

        override fun onMenuClick(postInfo: PostInfo, adapterPosition: Int) {
            // The adapter and the row position go to the parent's menu so that a later delete can
            // find this row again.
            feedListAdapter?.let {
                (parentFragment as SP0013FR).showPostsMenu(
                    it,
                    postInfo.activityId,
                    postInfo.personId,
                    adapterPosition
                )
            }
        }

        override fun getBaseFragment(): FragmentBase {
            return this@SP0013TagsFr
        }

        override fun getEmptyListMessage(): String? {
            // Returns null, so this delegate supplies no empty-list text of its own.
            return null
        }

        override fun onCopyPostLinkClick(postId: String) {

        }

        override fun onPostDeleteClick(postId: String, adapterPosition: Int) {
            // The same adapterPosition comes back in onPostDeleteSuccess, which then removes the
            // row.
            presenter!!.deletePost(postId, adapterPosition)
        }

        override fun onCommentsClick(postInfo: PostInfo) {
            // Opens the comments page for the tapped post.
            FragmentLoader.SP.loadCommentsPage(requireContext(), postInfo)
        }

        override fun onHashTagClick(hashTag: String) {
            FragmentLoader.SP.loadHashTagsPage(requireContext(), hashTag)
        }
    }
}
