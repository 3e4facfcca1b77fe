/*
 * Lists a sport's matches, with pull-to-refresh and paging when the list is scrolled to its end.
 * fetchMatches sets isLoading, shows the adapter's progress row and asks SP0028MatchesVP for the
 * page held in its pageNumber. The presenter calls the delegate's hideLoading first, which clears
 * isLoading and both spinners. On success, getMatchesSuccess appends the page to matches and
 * notifies the adapter. scrollEnd moves to the next page and refresh clears the list and goes back
 * to page 1, and both act only while no request is running. Tapping a match opens its page through
 * FragmentLoader.
 */
package app.cyrilix.de.cyrilix.sp0028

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

class SP0028MatchesFR: FragmentBase(), OnScrollEndsListener, MatchesAdapter.IMatchesAdapterListener {

    private lateinit var rootView: View
    private var listAdapter: MatchesAdapter? = null
    /**
     * List handed to MatchesAdapter; pages are appended here before the adapter is notified.
     */
    private var matches = mutableListOf<Any>()
    private var presenter: SP0028MatchesVP? = null
    private var sportId: Int = 0
    /**
     * Set by fetchMatches and cleared only by the delegate's hideLoading; it blocks overlapping
     * page requests.
     */
    private var isLoading = false

    companion object {
        @JvmStatic
        fun newInstance(sportId: Int) = SP0028MatchesFR().apply {
            this.sportId = sportId
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.cups_matches_fr, container, false)

        if(presenter == null)
            presenter = SP0028MatchesVP(this, SP0028MatchesVPDelegateImpl())

        initComponents()

        return rootView
    }

    private fun initComponents(){
        listAdapter = MatchesAdapter(requireContext(), matches, this@SP0028MatchesFR,true)
        rootView.findViewById<SPLRecyclerView>(R.id.rv).adapter = listAdapter
        Tools.setScrollEndListener(rootView.findViewById<SPLRecyclerView>(R.id.rv),this@SP0028MatchesFR)

        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener { refresh() }

        // The first fetch happens only when the list is empty, so a recreated view keeps the rows
        // already loaded.
        if(matches.size == 0) fetchMatches()
    }

    private fun refresh() {
        // While a request runs, refresh only stops the pull spinner and keeps the current list and
        // page.
        if (isLoading) {
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            return
        }
        matches.clear()
        listAdapter?.hideProgress()
        presenter?.pageNumber = 1
        fetchMatches()
    }

    override fun scrollEnd() {
        if (!isLoading) {
            if(presenter != null && presenter!!.canLoadMore) {
                if (listAdapter != null) listAdapter!!.showProgress()
                // The page is advanced before the request; the presenter lowers it again if the
                // request fails.
                presenter?.pageNumber++
                fetchMatches()
            }
        }
    }

    private fun fetchMatches(){
        isLoading = true
        listAdapter?.showProgress()
        presenter?.getSportMatches(sportId)
    }

    inner class SP0028MatchesVPDelegateImpl : SP0028SportVPDelegate {
        override fun getMatchesSuccess(list: MutableList<MatchInfo>) {

            // This is checked before addAll: an empty list gets a full rebind, while a later page
            // is inserted as a range.
            val cleanRefresh = matches.size == 0
            matches.addAll(list)
            // For example, 20 rows plus a page of 10 give a size of 30 and a first position of 20,
            // so rows 20 to 29 are announced.
            val firstInsertedPosition = matches.size - list.size
            if(cleanRefresh) {
                listAdapter?.notifyDataSetChanged()
            } else {
                listAdapter?.notifyItemRangeInserted(firstInsertedPosition, list.size)
            }

        }

        override fun hideLoading() {
            isLoading = false
            listAdapter?.hideProgress()
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            this@SP0028MatchesFR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0028MatchesFR.showMessage(text, title, messageType)
        }
    }

    override fun onMatchClick(match: MatchInfo) {
        context?.let {
            FragmentLoader.CP.loadCupsMatchPage(it, match)
        }
    }

}
