/*
 * Shows one tab of the hashtag page as a three-column grid of posts, loading trending or latest
 * posts for the parent's hashtag through SP0041VP. The presenter answers through the inner
 * delegate, which appends each batch to posts and tells the adapter which rows were inserted.
 * Reaching the end of the list fetches again only when the adapter is not already loading and the
 * presenter reports that more can be loaded.
 */
package app.cyrilix.de.cyrilix.sp0041

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.GridPostsAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.widgets.SPLRecyclerView
import app.cyrilix.de.base.widgets.spannedGridLayoutManager.SpanSize
import app.cyrilix.de.base.widgets.spannedGridLayoutManager.SpannedGridLayoutManager

class SP0041ListFR : FragmentBase(), OnScrollEndsListener {


    private lateinit var rootView: View
    private lateinit var parentFr: SP0041FR
    private var feedListAdapter: GridPostsAdapter? = null
    private var presenter: SP0041VP? = null
    /**
     * Chooses which request fetchFeeds sends; a value other than TRENDS_PAGE or LATEST_PAGE sends
     * none.
     */
    private var listType = 0
    private var personId: Int = Auth.personId
    private val posts = mutableListOf<Any>()

    companion object {
        const val TRENDS_PAGE = 0
        const val LATEST_PAGE = 1

        @JvmStatic
        fun newInstance(pageType: Int): SP0041ListFR {
            val fragment = SP0041ListFR()
            fragment.listType = pageType
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.sp0041_list_fr, container, false)
        // This cast throws ClassCastException unless the fragment is hosted inside SP0041FR.
        parentFr = parentFragment as SP0041FR
        // The presenter is kept when the same instance creates its view again.
        if (presenter == null) {
            presenter = SP0041VP(this, SP0041VPDelegateImpl())
        }
        initComponents()
        return rootView
    }

    override fun scrollEnd() {

        // feedListAdapter is only set in initList, so this relies on onCreateView having run
        // before any scroll callback.
        if (feedListAdapter!!.isLoading() == false) {
            if (presenter?.canLoadMoreFeeds == true) {
                feedListAdapter?.showProgress()
                fetchFeeds()
            }
        }
    }

    private fun initComponents() {
        initList()
        // A recreated view that already holds posts shows them again without asking for the first
        // page.
        if (posts.size == 0) {
            fetchFeeds()
        }
        Tools.setScrollEndListener(rootView.findViewById<SPLRecyclerView>(R.id.list_rv), this)
    }


    private fun fetchFeeds() {
        feedListAdapter?.showProgress()
        when (listType) {
            TRENDS_PAGE -> presenter?.getHashTagTrends(parentFr.hashTag)
            LATEST_PAGE -> presenter?.getHashTagLatest(parentFr.hashTag)
        }

    }

    private fun initList() {
        // The adapter wraps the posts list itself, so rows added to posts appear once the adapter
        // is notified.
        feedListAdapter = GridPostsAdapter(requireContext(), posts)
        rootView.findViewById<SPLRecyclerView>(R.id.list_rv).adapter = feedListAdapter
        val spannedGridLayoutManager = SpannedGridLayoutManager(
            orientation = SpannedGridLayoutManager.Orientation.VERTICAL, spans = 3
        )
        rootView.findViewById<SPLRecyclerView>(R.id.list_rv).layoutManager = spannedGridLayoutManager
        // Items of view type -2 take the full row width
        spannedGridLayoutManager.spanSizeLookup = SpannedGridLayoutManager.SpanSizeLookup { position ->
            if (feedListAdapter?.getItemViewType(position) == -2) {
                SpanSize(3, 1)
            } else {
                SpanSize(1, 1)
            }
        }
    }


    inner class SP0041VPDelegateImpl : SP0041VPDelegate {
        override fun getListSuccess(postInfos: List<PostInfo>) {
            posts.addAll(postInfos)
            // Start index of the new batch: with 10 posts already shown and 5 arriving, posts
            // grows to 15, and 15 - 5 = 10.
            val placePosition = posts.size - postInfos.size
            feedListAdapter?.notifyItemRangeInserted(placePosition, postInfos.size)
        }

        override fun hideLoading() {
            feedListAdapter?.hideProgress()
            // Redraws the whole grid after the progress row is removed.
            feedListAdapter?.notifyDataSetChanged()
            super@SP0041ListFR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            super@SP0041ListFR.showMessage(text, title, messageType)
        }
    }


}
