/*
 * Shows one team's matches as a paged list with pull-to-refresh and more loading on scroll. The
 * fragment holds the match list and the isLoading flag, SP0026MatchesVP holds pageNumber and
 * canLoadMore, and the inner delegate class is how the presenter hands results back. fetchMatches
 * sets isLoading and asks the presenter for the current page, and the presenter calls hideLoading
 * before any new items are appended. scrollEnd moves to the next page, refresh goes back to page
 * 1, and newInstance must set teamId before the view is created.
 */
package app.cyrilix.de.cups.sp0026

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.MatchesAdapter
import app.cyrilix.de.base.enums.ActionType
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.widgets.SPLRecyclerView

class SP0026MatchesFR : FragmentBase(), OnScrollEndsListener, MatchesAdapter.IMatchesAdapterListener {

    /**
     * Passed to MatchesAdapter at creation; each change here is followed by an adapter notify call
     * for the same positions.
     */
    private val matches = mutableListOf<Any>()

    /**
     * Set only through newInstance; otherwise it stays 0, and that 0 is sent as the team id.
     */
    private var teamId = 0

    private var presenter: SP0026MatchesVP? = null
    private var listAdapter: MatchesAdapter? = null
    /**
     * True from fetchMatches until the delegate's hideLoading; scroll and refresh requests are
     * ignored in between, so two page requests never run at once.
     */
    private var isLoading = false

    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        rootView = inflater.inflate(R.layout.cups_matches_fr, container, false)

        // Built only once per fragment instance, so pageNumber and canLoadMore live on when the
        // view is created again.
        if (presenter == null) {
            presenter = SP0026MatchesVP(this, SP0026MatchesVPDelegateImpl())
        }

        initComponents()

        return rootView
    }

    override fun scrollEnd() {

        // don't start another request while one is running
        if (isLoading) return

        // return if the last page was already loaded
        if (presenter == null || !presenter!!.canLoadMore) return

        listAdapter?.showProgress()

        // The page is raised before the request; if it fails, the presenter lowers it again, so
        // the next scroll retries the same page.
        presenter!!.pageNumber++

        fetchMatches()
    }

    private fun initComponents() {

        listAdapter = MatchesAdapter(requireContext(), matches, this, true)
        rootView.findViewById<SPLRecyclerView>(R.id.rv).adapter = listAdapter

        Tools.setScrollEndListener(rootView.findViewById<SPLRecyclerView>(R.id.rv), this)

        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener { refresh() }

        // The first fetch is skipped when the list already holds items, e.g. when the view is
        // recreated on the same fragment instance.
        if (matches.size == 0) fetchMatches()
    }

    private fun refresh() {
        // A refresh during a running request is dropped and its spinner stopped, because that
        // request's result would otherwise be appended after the clear.
        if (isLoading) {
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            return
        }

        matches.clear()
        listAdapter?.notifyDataSetChanged()

        listAdapter?.hideProgress()
        // Reset paging so the next request asks for page 1, even after an empty page set
        // canLoadMore to false.
        presenter?.pageNumber = 1
        presenter?.canLoadMore = true

        fetchMatches()
    }

    private fun fetchMatches() {

        isLoading = true
        listAdapter?.showProgress()

        presenter?.getMatches(teamId)
    }

    inner class SP0026MatchesVPDelegateImpl : SP0026MatchesVPDelegate {

        override fun getMatchesSuccess(list: List<MatchInfo>) {

            // Checked before addAll: a first page triggers a full redraw, and later pages only an
            // insert.
            val emptyDataOnStart = matches.size == 0

            matches.addAll(list)

            // Index of the first new item, e.g. 10 old plus 5 new gives size 15, so prevEnd is 10
            // and positions 10 to 14 are inserted.
            val prevEnd = matches.size - list.size

            if (emptyDataOnStart) {
                listAdapter?.notifyDataSetChanged()
            } else {
                listAdapter?.notifyItemRangeInserted(prevEnd, list.size)
            }
        }

        override fun hideLoading() {
            // The presenter calls this on success and failure alike before any result, and it is
            // the only place that clears isLoading.
            isLoading = false
            listAdapter?.hideProgress()
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            super@SP0026MatchesFR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) = super@SP0026MatchesFR.showMessage(text, title, messageType)

        override fun onPostShareSuccess() = this@SP0026MatchesFR.showMessage(getString(R.string.SharePostSuccessMessage))

        /**
         * The message is shown first, then the row at the reported position is removed locally.
         */
        override fun onPostDeleteSuccess(adapterPosition: Int) {

            this@SP0026MatchesFR.showMessage(getString(R.string.DeletePostSuccess))

            refreshListAfterDeleting(adapterPosition)
        }

        override fun onActionStatusChanged(activityId: String, actionType: ActionType, status: Int) {

        }
    }

    private fun refreshListAfterDeleting(adapterPosition: Int) {

        // Removes the item in place instead of fetching again, so pageNumber and canLoadMore stay
        // unchanged.
        matches.removeAt(adapterPosition)

        listAdapter!!.notifyItemRemoved(adapterPosition)
    }

    override fun onMatchClick(match: MatchInfo) {

        // Opens the match page only while the fragment is attached, because context is null
        // otherwise.
        context?.apply { FragmentLoader.CP.loadCupsMatchPage(this, match) }
    }

    companion object {

        /**
         * Lets Java callers write SP0026MatchesFR.newInstance without going through Companion.
         */
        @JvmStatic
        fun newInstance(teamId: Int): SP0026MatchesFR {

            val fr = SP0026MatchesFR()
            fr.teamId = teamId

            return fr
        }
    }
}
