/*
 * Shows a paged, pull-to-refresh list of matches between two teams. onCreateView creates the
 * presenter with an inner delegate, then initComponents binds an adapter to the shared matches
 * list and loads the first page if that list is empty. Reaching the end of the list raises the
 * presenter's pageNumber and fetches again. The delegate appends each page to matches and tells
 * the adapter which rows changed.
 */
package app.cyrilix.de.cups.sp0025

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

class SP0025MatchesFR : FragmentBase(), OnScrollEndsListener, MatchesAdapter.IMatchesAdapterListener {

    private lateinit var rootView: View
    /**
     * Set only through newInstance and passed unchanged to every request.
     */
    private var teamAId: Int = 0
    private var teamBId: Int = 0
    private var presenter: SP0025MatchesVP? = null

    private var listAdapter: MatchesAdapter? = null
    private val matches: MutableList<Any?> = ArrayList()
    /**
     * True from fetchMatches until the presenter calls hideLoading, so scrollEnd cannot start a
     * second request while one is running.
     */
    private var isLoading: Boolean = false

    companion object {

        @JvmStatic
        fun newInstance(teamAId: Int, teamBId: Int): SP0025MatchesFR {
            val fragment = SP0025MatchesFR()
            fragment.teamAId = teamAId
            fragment.teamBId = teamBId
            return fragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.cups_matches_fr, container, false)

        // The presenter is kept when the view is recreated, so pageNumber and canLoadMore carry
        // over.
        if (presenter == null) {
            presenter = SP0025MatchesVP(this, SP0025MatchesVPDelegateImpl())
        }

        initComponents()

        return rootView
    }

    override fun scrollEnd() {
        if (!isLoading) {
            // canLoadMore turns false once a page arrives empty, which stops further loads.
            val can = presenter != null && presenter!!.canLoadMore
            if (can) {
                listAdapter?.showProgress()
                // The page is raised before the fetch; on error the presenter steps it back.
                presenter?.let { it.pageNumber = it.pageNumber + 1 }
                fetchMatches()
            }
        }

    }

    inner class SP0025MatchesVPDelegateImpl : SP0025MatchesVPDelegate {
        override fun getMatchesSuccess(list: List<MatchInfo>) {
            val wasEmpty = this@SP0025MatchesFR.matches.size == 0
            this@SP0025MatchesFR.matches.addAll(list)
            // With 20 rows held and a page of 20 arriving, size becomes 40, start is 20, and rows
            // 20 to 39 are reported as inserted.
            val start = this@SP0025MatchesFR.matches.size - list.size
            if (!wasEmpty) {
                listAdapter?.notifyItemRangeInserted(start, list.size)
            } else {
                // An empty list means a first load or a refresh that cleared rows, so the whole
                // set is redrawn.
                listAdapter?.notifyDataSetChanged()
            }
        }

        override fun hideLoading() {
            isLoading = false
            listAdapter?.hideProgress()
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0025MatchesFR.showMessage(text, title, messageType)
        }

    }

    private fun initComponents() {
        // The adapter reads this same list, so rows added by the delegate show up after a notify
        // call without handing over a new list.
        listAdapter = MatchesAdapter(requireContext(), matches as List<Any>, this, true)
        rootView.findViewById<SPLRecyclerView>(R.id.rv).adapter = listAdapter
        Tools.setScrollEndListener(rootView.findViewById<SPLRecyclerView>(R.id.rv), this)
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener {
            refresh()
        }
        // When the view is recreated with rows already held, nothing is reloaded.
        if (matches.size == 0) {
            fetchMatches()
        }
    }

    private fun refresh() {
        // Clearing and resetting to page 1 means the next response takes the empty-list branch in
        // getMatchesSuccess.
        matches.clear()
        listAdapter?.notifyDataSetChanged()
        listAdapter?.hideProgress()
        presenter?.pageNumber = 1
        fetchMatches()
    }

    private fun fetchMatches() {
        isLoading = true
        listAdapter?.showProgress()
        presenter?.getMatchesBetweenTeams(teamAId, teamBId)
    }

    override fun onMatchClick(match: MatchInfo) {
        context?.let { FragmentLoader.CP.loadCupsMatchPage(it, match) }
    }

}
