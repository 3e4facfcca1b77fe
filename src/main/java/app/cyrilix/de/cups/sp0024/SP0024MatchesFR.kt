/*
 * Lists the matches played at one stadium and loads them page by page into a MatchesAdapter.
 * fetchMatches marks a load as running and asks SP0024MatchesVP for the current page. The
 * presenter answers through SP0024MatchesVPDelegateImpl, which appends the new matches and clears
 * the loading state. Scrolling to the end requests the next page, and pull-to-refresh clears the
 * list and starts again from page 1; both do nothing while a load is running. The adapter shares
 * the matches list, so each change to it is followed by a notify call.
 */
package app.cyrilix.de.cups.sp0024

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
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

class SP0024MatchesFR : FragmentBase(), OnScrollEndsListener, MatchesAdapter.IMatchesAdapterListener {

    // ################################
    // ######## ListAdapter part ######
    // ################################

    private val matches = mutableListOf<Any>()
    private var listAdapter: MatchesAdapter? = null

    companion object {
        @JvmStatic
        fun newInstance(stadiumId: Int): SP0024MatchesFR {
            val fragment = SP0024MatchesFR()
            // stadiumId is set only here and is sent unchanged with each page request.
            fragment.stadiumId = stadiumId
            return fragment
        }
    }

    private lateinit var rootView: View
    /**
     * True from fetchMatches until the delegate's hideLoading; while it is set, scrollEnd and
     * refresh do nothing.
     */
    private var isLoading = false
    private var presenter: SP0024MatchesVP? = null
    private var stadiumId: Int = 0


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.cups_matches_fr, container, false)
        if (presenter == null) presenter = SP0024MatchesVP(this, SP0024MatchesVPDelegateImpl())

        initComponents()
        return rootView
    }

    private fun initComponents() {
        listAdapter = MatchesAdapter(requireContext(), matches, this, true)
        rootView.findViewById<SPLRecyclerView>(R.id.rv).adapter = listAdapter
        Tools.setScrollEndListener(rootView.findViewById(R.id.rv) as RecyclerView, this)

        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener { refresh() }


        // Fetches only when nothing is loaded, so if the fragment already holds matches when its
        // view is rebuilt, they are shown without a new request.
        if (matches.size == 0) {
            fetchMatches()
        }
    }

    private fun refresh() {
        if (isLoading) {
            // A refresh during a running load only stops the spinner; the running request still
            // completes and clears the loading state as usual.
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            return
        }
        matches.clear()
        listAdapter?.notifyDataSetChanged()
        listAdapter?.hideProgress()
        // The list was emptied above, so paging starts again from the first page.
        presenter?.pageNumber = 1
        fetchMatches()
    }

    private fun fetchMatches() {
        isLoading = true
        listAdapter?.showProgress()

        presenter?.getStadiumMatches(stadiumId)
    }

    override fun scrollEnd() {
        // Don't fetch if isLoading
        if (isLoading) return
        // Don't fetch much more than we can
        if (presenter?.canLoadMore != true) return

        listAdapter?.showProgress()
        // presenter is not null here, because the canLoadMore check returns when it is null; for
        // example, page 2 becomes 3 before the request.
        presenter?.pageNumber = presenter?.pageNumber!! + 1
        fetchMatches()
    }

    override fun onMatchClick(match: MatchInfo) {
        // Returns without opening the match when the fragment is no longer attached to a context.
        val ctx = context ?: return
        FragmentLoader.CP.loadCupsMatchPage(ctx, match)
    }


    // #######################
    // ### Presenter part ####
    // #######################
    inner class SP0024MatchesVPDelegateImpl : SP0024StadiumVPDelegate {
        override fun getMatchesSuccess(list: List<MatchInfo>) {
            // Checked before addAll, because afterwards the list is non-empty whenever the page
            // had items.
            val empty = matches.size == 0
            matches.addAll(list)
            // Index of the first new item: with 20 matches held and 10 received, size is 30 and
            // startIndex is 20, so positions 20 to 29 are reported as inserted.
            val startIndex = matches.size - list.size

            // A first page fills an empty list, so the whole data set is redrawn instead of an
            // inserted range.
            if (!empty) this@SP0024MatchesFR.listAdapter?.notifyItemRangeInserted(startIndex, list.size)
            else this@SP0024MatchesFR.listAdapter?.notifyDataSetChanged()
        }

        override fun hideLoading() {
            // The presenter calls hideLoading before getMatchesSuccess, so isLoading is already
            // false when the items arrive.
            isLoading = false
            this@SP0024MatchesFR.listAdapter?.hideProgress()
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            this@SP0024MatchesFR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0024MatchesFR.showMessage(text, title, messageType)
        }
    }
}
