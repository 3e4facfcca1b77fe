/*
 * Shows one match's details in a recycler view, with pull-to-refresh and loading on scroll end.
 * The fragment owns the item list and the adapter. A presenter, built with an inner delegate,
 * writes results into that list through getMatchDetailSuccess and ends loading through
 * hideLoading. fetchDetail sets isLoading and hideLoading clears it, so scrollEnd ignores repeat
 * triggers while a load is in progress.
 */
package app.cyrilix.de.cups.cp0002

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.MatchDetailAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.cups.APIEventInfo
import app.cyrilix.de.base.model.cups.StadiumInfo
import app.cyrilix.de.base.utils.FragmentLoader

class CP0002InfoFR : FragmentBase(), OnScrollEndsListener,
    MatchDetailAdapter.IMatchDetailAdapterListener {

    /**
     * Set only by newInstance and read when a result arrives, so a fragment created any other way
     * throws on success.
     */
    private lateinit var event: APIEventInfo
    private var isLoading = false
    /**
     * Built on the first onCreateView and kept across view recreation, because the null check
     * skips rebuilding it.
     */
    private var presenter: CP0002InfoVP? = null
    private lateinit var rootView: View
    /**
     * Shared with the adapter; the delegate appends to it and refresh clears it, and both are
     * followed by notifyDataSetChanged.
     */
    private val list = ArrayList<Any>()
    private var infoAdapter: MatchDetailAdapter? = null

    companion object {
        @JvmStatic
        fun newInstance(event: APIEventInfo) = CP0002InfoFR().also { fr -> fr.event = event }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        if (presenter == null)
            presenter = CP0002InfoVP(this, CP0002InfoVPDelegateImpl())
        rootView = inflater.inflate(R.layout.cp0002_info_fr, container, false)
        initComponents()
        return rootView
    }

    override fun scrollEnd() {
        // A null presenter makes the comparison false, so nothing loads.
        if (!isLoading && presenter?.canLoadMoreFeeds == true) {
            infoAdapter?.showProgress()
            fetchDetail()
        }
    }

    private fun initComponents() {
        infoAdapter = MatchDetailAdapter(requireContext(), list, this)
        rootView.findViewById<RecyclerView>(R.id.rv).adapter = infoAdapter
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener { refresh() }
        // Only an empty list starts the first load, so a recreated view over kept items shows them
        // without fetching again.
        if (list.size == 0) {
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = true
            fetchDetail()
        }
    }

    private fun refresh() {
        // The adapter is notified right away, so it never binds items that were just cleared.
        list.clear()
        infoAdapter?.notifyDataSetChanged()
        infoAdapter?.hideProgress()
        fetchDetail()
    }

    // Only marks the fragment as loading; no request is issued here.
    private fun fetchDetail() {
        isLoading = true
    }

    override fun onStadiumClick(stadium: StadiumInfo) {
        FragmentLoader.CP.loadCupsStadiumPage(requireContext(), stadium)
    }

    inner class CP0002InfoVPDelegateImpl : CP0002InfoVPDelegate {
        override fun getMatchDetailSuccess(details: List<Any>) {
            // Each success adds the event and then the details, so a result of 3 items grows the
            // list by 4.
            list.add(event)
            list.addAll(details)
            infoAdapter?.notifyDataSetChanged()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@CP0002InfoFR.showMessage(text, title, messageType)
        }

        override fun hideLoading() {
            // This is the only place that clears isLoading, so scrollEnd stays blocked until the
            // presenter reports back.
            isLoading = false
            infoAdapter?.hideProgress()
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
        }
    }
}
