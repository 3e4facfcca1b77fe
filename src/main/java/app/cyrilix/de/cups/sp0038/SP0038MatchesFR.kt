/*
 * Lists a cup's matches one page at a time and opens a match page when a row is tapped. The
 * presenter holds pageNumber and canLoadMoreFeeds. The fragment raises the page on scroll end and
 * sets it back to 1 on refresh, and the presenter lowers it again after a failed request. The
 * matches list is shared with the adapter, and the inner delegate appends each page to it and
 * tells the adapter which rows changed.
 */
package app.cyrilix.de.cups.sp0038

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.MatchesAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.widgets.SPLRecyclerView
import kotlin.jvm.JvmStatic

class SP0038MatchesFR: FragmentBase(), OnScrollEndsListener, MatchesAdapter.IMatchesAdapterListener {
    private lateinit var rootView: View

    private var cupId = 0

    private var listAdapter: MatchesAdapter? = null
    private val matches: ArrayList<Any> = ArrayList()
    private var presenter: SP0038MatchesVP? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.cups_matches_fr, container, false)

        if (presenter == null) {
            presenter = SP0038MatchesVP(this@SP0038MatchesFR, SP0038MatchesVPDelegateImpl())
        }
        initComponents()
        return rootView
    }

    /**
     * Skips the request while the adapter shows progress, which prevents overlapping loads, and
     * stops once the presenter has seen an empty page. The page is raised before fetching.
     */
    override fun scrollEnd() {
        if (!listAdapter?.isLoading()!!) {
            if (presenter?.canLoadMoreFeeds == true) {
                listAdapter?.showProgress()
                presenter?.pageNumber += 1
                fetchMatches()
            }
        }
    }

    private fun initComponents() {
        listAdapter = MatchesAdapter(requireContext(), matches, this, false)
        rootView.findViewById<SPLRecyclerView>(R.id.rv).adapter = listAdapter

        // Routes the recycler view's scroll-end event to scrollEnd.
        Tools.setScrollEndListener(rootView.findViewById<SPLRecyclerView>(R.id.rv), this)

        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener {
            refresh()
        }

        // Only the first view creation with no data fetches. A recreated view reuses matches
        // already loaded.
        if (matches.size == 0) {
            fetchMatches()
        }
    }

    private fun refresh() {
        matches.clear()
        listAdapter?.notifyDataSetChanged()
        listAdapter?.hideProgress()
        // Back to page 1 so the refresh reloads from the start after the list is cleared.
        presenter?.pageNumber = 1
        fetchMatches()
    }

    private fun fetchMatches() {
        listAdapter?.showProgress()
        presenter?.getMatches(cupId)
    }

    override fun onMatchClick(match: MatchInfo) {
        // When the fragment has no context, the tap does nothing.
        context?.let { FragmentLoader.CP.loadCupsMatchPage(it, match) }
    }

    inner class SP0038MatchesVPDelegateImpl: SP0038MatchesVPDelegate {
        override fun getMatchesSuccess(list: List<MatchInfo>) {
            // Checked before addAll: the first page gets a full notify, and later pages get a
            // range insert. For example, with 20 rows and 10 new ones, position is 20 and the
            // count is 10.
            val isFirsPage = (matches.size == 0)
            matches.addAll(list)
            val position = matches.size - list.size
            if (isFirsPage) {
                listAdapter?.notifyDataSetChanged()
            } else {
                listAdapter?.notifyItemRangeInserted(position, list.size)
            }
        }

        /**
         * Called after every presenter outcome, it ends the progress row, the swipe spinner and
         * the base class loading state.
         */
        override fun hideLoading() {
            listAdapter?.hideProgress()
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            this@SP0038MatchesFR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0038MatchesFR.showMessage(text, title, messageType)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(cupId: Int): SP0038MatchesFR = SP0038MatchesFR().apply {
            this.cupId = cupId
        }
    }

}
