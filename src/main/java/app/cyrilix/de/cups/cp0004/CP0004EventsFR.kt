/*
 * Shows the events of one season and tournament as a list that loads page by page through
 * CP0004EventsVP. The fragment asks the presenter for the current page, and the presenter answers
 * through the inner delegate, which appends the events and stops the progress indicators. Reaching
 * the end of the list advances the presenter's page number before the next request, while a swipe
 * refresh clears the list and goes back to page 0. The events list is shared with the adapter, so
 * it is changed in place and the adapter is then notified.
 */
package app.cyrilix.de.cups.cp0004

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.APISeasonEventAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.cups.APIEventInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.widgets.SPLRecyclerView

class CP0004EventsFR : FragmentBase(), OnScrollEndsListener,
    APISeasonEventAdapter.IAPISeasonEventAdapterListener {
    private lateinit var rootView: View
    private var presenter: CP0004EventsVP? = null
    private var listAdapter: APISeasonEventAdapter? = null
    /**
     * Handed to the adapter and never replaced, only cleared and appended to, so the adapter keeps
     * seeing the same list.
     */
    private val events: MutableList<Any> = ArrayList()
    /**
     * Both ids are set by newInstance and sent with every page request.
     */
    private var seasonsId = 0
    private var uniqueTournamentId = 0

    companion object {
        @JvmStatic
        fun newInstance(seasonsId: Int, uniqueTournamentId: Int): CP0004EventsFR {
            val fr = CP0004EventsFR()
            fr.seasonsId = seasonsId
            fr.uniqueTournamentId = uniqueTournamentId
            return fr
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.cups_api_seasons_events_fr, container, false)
        // Created only once, so the page number and paging flag survive a re-created view while
        // this fragment instance lives.
        if (presenter == null) {
            presenter = CP0004EventsVP(this, CP0004EventsVPDelegateImpl())
        }
        initComponents()
        return rootView
    }

    override fun scrollEnd() {
        // A new page is asked for only when the adapter is not loading and the last reply reported
        // a next page; canLoadMoreFeeds starts false, so nothing is fetched here before the first
        // page arrives.
        if (!listAdapter!!.isLoading() && presenter != null && presenter!!.canLoadMoreFeeds) {
            listAdapter?.showProgress()
            // The page is advanced before the request; the presenter steps it back if the request
            // fails.
            presenter!!.pageNumber = presenter!!.pageNumber + 1
            fetchEvents()
        }
    }

    private fun initComponents() {
        listAdapter = APISeasonEventAdapter(requireContext(), events, this)
        rootView.findViewById<SPLRecyclerView>(R.id.rv).adapter = listAdapter
        Tools.setScrollEndListener(rootView.findViewById<SPLRecyclerView>(R.id.rv), this)
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener { refresh() }
        // Fetches only when empty, so a re-created view reuses events already held instead of
        // loading page 0 again.
        if (events.size == 0) fetchEvents()
    }

    private fun refresh() {
        events.clear()
        listAdapter?.notifyDataSetChanged()
        listAdapter?.hideProgress()
        // Back to the first page; canLoadMoreFeeds keeps its old value until the new reply sets
        // it.
        presenter?.pageNumber = 0
        fetchEvents()
    }

    private fun fetchEvents() {
        listAdapter?.showProgress()
        presenter?.getSeasonsEvents(seasonsId, uniqueTournamentId)
    }

    override fun onEventDetailClick(event: APIEventInfo) {
        // Returns without navigating when the fragment is no longer attached.
        val context: Context = context ?: return
        FragmentLoader.CP.loadCupsAPIEventPage(
            context,
            null,
            event.id
        )
    }

    inner class CP0004EventsVPDelegateImpl : CP0004EventsVPDelegate {
        override fun getEventsSuccess(list: List<APIEventInfo>, hasNextPage: Boolean) {
            if (presenter != null) presenter!!.canLoadMoreFeeds = hasNextPage
            // Checked before appending, so the first page redraws the whole list while later pages
            // only announce their inserted range.
            val isFirstTime = events.size == 0
            events.addAll(list)
            // For example, 20 events plus a page of 10 gives 30, so items 20 to 29 are reported as
            // inserted.
            val itemStartPos = events.size - list.size
            if (!isFirstTime) listAdapter?.notifyItemRangeInserted(itemStartPos, list.size)
            else listAdapter?.notifyDataSetChanged()
        }

        override fun hideLoading() {
            listAdapter?.hideProgress()
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            this@CP0004EventsFR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@CP0004EventsFR.showMessage(text, title, messageType)
        }
    }
}
