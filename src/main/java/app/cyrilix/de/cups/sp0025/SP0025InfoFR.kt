/*
 * Shows one match's details in a RecyclerView and opens a stadium page when the adapter reports a
 * stadium click. MatchDetailAdapter reads the shared list. When the view is first created with an
 * empty list, it starts a load with the refresh spinner on, and a swipe clears the list and loads
 * again. fetchDetail sets isLoading and calls the SP0025InfoVP presenter, whose inner delegate
 * appends the match followed by the presenter's details and then clears isLoading and both
 * progress indicators.
 */
package app.cyrilix.de.cups.sp0025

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
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.model.cups.StadiumInfo
import app.cyrilix.de.base.utils.FragmentLoader

class SP0025InfoFR : FragmentBase(), OnScrollEndsListener,
    MatchDetailAdapter.IMatchDetailAdapterListener {

    private var presenter: SP0025InfoVP? = null
    private var infoAdapter: MatchDetailAdapter? = null
    private lateinit var rootView: View
    /**
     * Set by fetchDetail and cleared only by the delegate's hideLoading, so scrollEnd starts no
     * second request while one is running.
     */
    private var isLoading = false

    private val list = mutableListOf<Any>()
    private lateinit var match: MatchInfo

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        if (presenter == null) presenter = SP0025InfoVP(this, SP0025InfoVPDelegateImpl())

        rootView = inflater.inflate(R.layout.sp0025_info_fr, container, false)
        initComponents()
        return rootView
    }


    override fun scrollEnd() {
        // Both the idle flag and the presenter's canLoadMoreFeeds must hold, and a null presenter
        // blocks loading.
        if (!isLoading && presenter?.canLoadMoreFeeds == true) {
            infoAdapter?.showProgress()
            fetchDetail()
        }
    }

    private fun initComponents() {
        infoAdapter = MatchDetailAdapter(requireContext(), list, this)
        rootView.findViewById<RecyclerView>(R.id.rv).adapter = infoAdapter

        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener {
            refresh()
        }

        // Only an empty list triggers the first load, so a view recreated while the list still
        // holds data reuses it.
        if (list.size == 0) {
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = true
            fetchDetail()
        }
    }


    private fun refresh() {
        list.clear()
        infoAdapter?.notifyDataSetChanged()
        infoAdapter?.hideProgress()
        fetchDetail()
    }


    private fun fetchDetail() {
        isLoading = true
        presenter?.getMatchDetail(match.cupId, match.matchId)
    }


    companion object {
        @JvmStatic
        fun newInstance(match: MatchInfo): SP0025InfoFR {
            return SP0025InfoFR().also { it.match = match }
        }
    }


    override fun onStadiumClick(stadium: StadiumInfo) {
        FragmentLoader.CP.loadCupsStadiumPage(requireContext(), stadium)
    }

    inner class SP0025InfoVPDelegateImpl : SP0025InfoVPDelegate {
        override fun getMatchDetailSuccess(details: List<Any>) {
            // The match goes first, so the list reads: match, date text, the nested pair of team
            // details, then the stadium when present.
            list.add(match)
            list.addAll(details)
            infoAdapter?.notifyDataSetChanged()
        }

        override fun hideLoading() {
            isLoading = false
            infoAdapter?.hideProgress()
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) =
            this@SP0025InfoFR.showMessage(text, title, messageType)

    }
}
