/*
 * Shows trending posts in a three-column spanned grid, with pull-to-refresh and paging when the
 * list is scrolled to its end. The fragment asks the presenter for a page, and the presenter
 * answers through the inner delegate. The delegate appends results to the posts list that the
 * adapter reads by reference and toggles the empty-state layout. Tapping the search field
 * navigates to the search screen.
 */
package app.cyrilix.de.cyrilix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.GridPostsAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.widgets.SPLEditText
import app.cyrilix.de.base.widgets.spannedGridLayoutManager.SpannedGridLayoutManager

class SP0010FR : FragmentBase(), OnScrollEndsListener {
    private lateinit var rootView: View
    private var isLoading = false
    private var presenter: SP0010VP? = null
    private var gridPostsAdapter: GridPostsAdapter? = null
    /**
     * Backing list shared with the adapter; being a fragment field it outlives the view, and it is
     * only ever cleared or appended to, never reassigned.
     */
    private val posts: MutableList<Any> = ArrayList()

    //#################### Overrides
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.sp0010_fr, container, false)

        // The presenter is kept when the view is recreated, so its pageNumber and canLoadMore
        // carry over to the new view.
        if (null == presenter) presenter = SP0010VP(requireContext(), SP0010VPDelegateImpl())

        initComponents()

        return rootView
    }

    override fun scrollEnd() {
        // Skips the request while the adapter shows its progress item or after a page came back
        // empty, so repeated scroll-end events do not stack requests.
        if (gridPostsAdapter?.isLoading()!! || presenter == null || !presenter!!.canLoadMore) {
            return
        }
        fetchTrends()
    }

    //#################### Methods
    private fun initComponents() {
        initList()
        initListeners()
        // Only an empty list triggers the first fetch; when the view is rebuilt with posts still
        // held, the grid is refilled from memory without a request.
        if (posts.size == 0){
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = true
            fetchTrends()
        }
        Tools.setScrollEndListener(rootView.findViewById(R.id.trends_rv), this)
    }

    private fun initListeners() {
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener {
            refreshTrends()
        }
        rootView.findViewById<SPLEditText>(R.id.search_et).setOnClickListener {
            NavHostFragment.findNavController(this@SP0010FR).navigate(R.id.action_SP0010FR_to_SP0022FR)
        }
    }

    private fun initList() {
        // Each view creation wraps the same posts list in a new adapter.
        gridPostsAdapter = GridPostsAdapter(requireContext(), posts)
        rootView.findViewById<RecyclerView>(R.id.trends_rv).adapter = gridPostsAdapter
        rootView.findViewById<RecyclerView>(R.id.trends_rv).layoutManager = SpannedGridLayoutManager(
            SpannedGridLayoutManager.Orientation.VERTICAL, 3
        )
    }



    /**
     * Resets paging so that getTrends raises pageNumber from 0 to 1 and asks for the first page
     * again; clearing first empties the grid before new items arrive.
     */
    private fun refreshTrends() {
        posts.clear()
        gridPostsAdapter?.notifyDataSetChanged()

        isLoading = false

        presenter?.canLoadMore = false
        presenter?.pageNumber = 0

        fetchTrends()
    }

    private fun fetchTrends() {
        isLoading = true
        // The progress item shown here is removed by the delegate's hideLoading.
        gridPostsAdapter?.showProgress()
        presenter?.getTrends()
    }

    //#################### Delegate Implementation
    inner class SP0010VPDelegateImpl : SP0010VPDelegate {
        override fun getTrendsSuccess(posts: List<PostInfo>) {
            if (posts.isNotEmpty()) {
                this@SP0010FR.posts.addAll(posts)

                // Start of the new block, e.g. with 12 posts held and 6 received the list grows to
                // 18 and positions 12 to 17 are announced.
                val itemsPosition = this@SP0010FR.posts.size - posts.size

                gridPostsAdapter?.notifyItemRangeInserted(itemsPosition, posts.size)
            }

            // Empty state is judged on the whole list, so an empty later page keeps the grid
            // visible.
            if (this@SP0010FR.posts.isEmpty()) {
                rootView.findViewById<LinearLayout>(R.id.empty_list_lyt).visibility = View.VISIBLE
            } else {
                rootView.findViewById<LinearLayout>(R.id.empty_list_lyt).visibility = View.GONE
            }
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0010FR.showMessage(text, title, messageType)
        }

        override fun hideLoading() {
            // Clears the loading flag, stops the pull-to-refresh spinner and the adapter's
            // progress item, then hides the base fragment's loading indicator.
            isLoading = false
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            gridPostsAdapter?.hideProgress()
            this@SP0010FR.hideLoading()
        }
    }
}
