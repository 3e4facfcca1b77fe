/*
 * Shows one person's posts in a three-column spanned grid, and listType chooses whether they come
 * from the wall, the gallery or the bookmarks. onCreate restores personId and listType before
 * onCreateView builds the presenter and the list. The presenter answers through the inner
 * delegate, which appends each page to the posts list that the adapter reads. scrollEnd asks for
 * the next page only when the adapter is idle and the presenter reports that more pages exist.
 */
package app.cyrilix.de.cyrilix.sp0013

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.GridPostsAdapter
import app.cyrilix.de.base.enums.ActionType
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.widgets.SPLRecyclerView
import app.cyrilix.de.base.widgets.spannedGridLayoutManager.SpanSize
import app.cyrilix.de.base.widgets.spannedGridLayoutManager.SpannedGridLayoutManager

/**
 * Key under which personId survives activity recreation. It is written in onSaveInstanceState and
 * read back in onCreate. SP0013TagsFr keeps its personId under it too.
 */
internal const val PERSON_ID_TAG = "personId"
/**
 * This key stores listType in the saved-instance bundle and is paired with PERSON_ID_TAG.
 */
private const val LIST_TYPE_TAG = "listType"

class SP0013ListFr : FragmentBase(), OnScrollEndsListener {
    private lateinit var rootView: View
    private var presenter: SP0013WallVP? = null
    /**
     * This list backs GridPostsAdapter directly. Each change the delegate makes is followed by the
     * matching notify call, so the adapter's positions stay equal to the list's indexes.
     */
    private val posts = mutableListOf<Any>()
    private var feedListAdapter: GridPostsAdapter? = null
    /**
     * Stays 0 until newInstance or restored state sets it.
     */
    private var personId = 0

    companion object {
        @JvmStatic
        fun newInstance(personId: Int, listType: Int): SP0013ListFr {
            val sp0013ListFr = SP0013ListFr()
            sp0013ListFr.personId = personId
            sp0013ListFr.listType = listType
            return sp0013ListFr
        }

        const val WALL = 0
        const val GALLERY = 1
        const val BOOKMARK = 2
    }

    /**
     * One of WALL, GALLERY or BOOKMARK. The default of 0 means WALL.
     */
    private var listType: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        rootView = inflater.inflate(R.layout.sp0013_list_fr, container, false)
        // The presenter is created once per fragment instance and is reused when the view is
        // rebuilt.
        if (presenter == null) {
            presenter = SP0013WallVP(this, SP0013WallVPDelegateImpl())
        }
        initComponents()
        return rootView;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            personId = savedInstanceState.getInt(PERSON_ID_TAG)
            listType = savedInstanceState.getInt(LIST_TYPE_TAG)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(PERSON_ID_TAG, personId)
        outState.putInt(LIST_TYPE_TAG, listType)
    }

    override fun scrollEnd() {
        // A new page is requested only when no load is showing and the presenter says more exist.
        // This keeps repeated scroll-end callbacks from starting overlapping requests.
        if (feedListAdapter?.isLoading()!!.not()) {
            if (presenter?.canLoadMoreFeeds == true) {
                feedListAdapter?.showProgress()
                fetchFeeds()
            }
        }
    }

    private fun initComponents() {
        initList()
        // The first page is fetched only when the list is empty, so a rebuilt view keeps the posts
        // already loaded.
        if (posts.size == 0)
            fetchFeeds()
        Tools.setScrollEndListener(rootView.findViewById<SPLRecyclerView>(R.id.list_rv), this)
    }

    private fun initList() {
        feedListAdapter = GridPostsAdapter(requireContext(), posts)
        rootView.findViewById<SPLRecyclerView>(R.id.list_rv).adapter = feedListAdapter

        val spannedGridLayoutManager =
            SpannedGridLayoutManager(SpannedGridLayoutManager.Orientation.VERTICAL, 3)
        rootView.findViewById<SPLRecyclerView>(R.id.list_rv).layoutManager =
            spannedGridLayoutManager
        // Items whose view type is -2 take all three columns, and every other item takes one cell.
        spannedGridLayoutManager.spanSizeLookup =
            SpannedGridLayoutManager.SpanSizeLookup { position ->
                if (feedListAdapter?.getItemViewType(position) == -2) SpanSize(3, 1) else SpanSize(
                    1,
                    1
                )
            }
    }

    private fun fetchFeeds() {
        feedListAdapter?.showProgress()
        when (listType) {
            WALL -> presenter?.getWall(personId)
            GALLERY -> presenter?.getGallery(personId)
            BOOKMARK -> presenter?.getBookmarks(personId)
        }
    }

    inner class SP0013WallVPDelegateImpl : SP0013WallVPDelegate {
        override fun getListSuccess(postInfos: List<PostInfo>) {
            // An empty page adds nothing. The empty-state layout then shows only if the whole list
            // is still empty.
            if (postInfos.size > 0) {
                posts.addAll(postInfos)
                // For example, 10 existing posts plus 5 new ones give a size of 15, so the
                // insertion range starts at 10 and covers indexes 10 to 14.
                val newPostsStartAt = posts.size - postInfos.size
                feedListAdapter?.notifyItemRangeInserted(newPostsStartAt, postInfos.size)
            }
            rootView.findViewById<LinearLayout>(R.id.empty_list_lyt).visibility =
                if (posts.size == 0) View.VISIBLE else View.GONE

        }

        override fun onPostShareSuccess() {
            this@SP0013ListFr.showMessage(getString(R.string.SharePostSuccessMessage))
        }

        override fun onPostDeleteSuccess(adapterPosition: Int) {
            this@SP0013ListFr.showMessage(getString(R.string.DeletePostSuccess))
            (parentFragment as SP0013FR).hidePostsMenu()
            refreshFeedsAfterDeleting(adapterPosition)
        }

        private fun refreshFeedsAfterDeleting(adapterPosition: Int) {
            // adapterPosition is used as an index into posts, which holds only while the two stay
            // in step.
            posts.removeAt(adapterPosition)
            feedListAdapter!!.notifyItemRemoved(adapterPosition)
        }

        override fun hideLoading() {
            feedListAdapter?.hideProgress()
            // Hides both the adapter's progress row and the fragment's own loading indicator.
            this@SP0013ListFr.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0013ListFr.showMessage(text, title, messageType)
        }

        /**
         * Like and bookmark status changes are not applied in this grid.
         */
        override fun onActionStatusChanged(
            activityId: String,
            actionType: ActionType,
            status: Int,
        ) {

        }
    }
}
