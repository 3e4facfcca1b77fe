/*
 * Shows a cup's standings in a swipe-to-refresh list. The view asks SP0038StandingVP for rows for
 * the chosen cup and sport, and the inner delegate appends the returned rows to the list that the
 * adapter renders. The list and the presenter are fields of the fragment, so they outlast view
 * recreation, and a new view fetches again only when the list is empty. Refresh clears the list
 * before fetching, so the next success redraws everything instead of inserting a range.
 */
package app.cyrilix.de.cups.sp0038

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.CupStandingAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.cups.SportTypes
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.utils.FragmentLoader

import kotlin.jvm.JvmStatic

class SP0038StandingFR : FragmentBase(), CupStandingAdapter.ICupStandingAdapterListener {

    private lateinit var rootView: View

    /**
     * The same list instance is handed to CupStandingAdapter, so every change here must be
     * followed by a notify call on listAdapter.
     */
    private val list: MutableList<Any> by lazy { mutableListOf() }

    private var listAdapter: CupStandingAdapter? = null

    private var cupId: Int = 0

    private var presenter: SP0038StandingVP? = null

    /**
     * These defaults stay in force when the fragment is built without newInstance: cupId 0 and
     * volleyball.
     */
    private var sportType: SportTypes = SportTypes.VOLLEYBALL

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.cups_cup_standing_fr, container, false)
        // The presenter is created only while the field is null, so a recreated view keeps the
        // existing presenter.
        if (presenter == null) {
            presenter = SP0038StandingVP(this, SP0038StandingVPDelegateImpl())
        }

        initComponents()

        return rootView
    }

    private fun initComponents() {
        listAdapter = CupStandingAdapter(requireContext(), list, sportType, this)
        rootView.findViewById<RecyclerView>(R.id.rv).adapter = listAdapter

        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener { refresh() }
        // An empty list means a first load or a cleared refresh; rows kept from an earlier view
        // are shown again without a new request.
        if (list.size == 0) {
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = true
            fetch()
        }
    }

    private fun refresh() {
        list.clear()
        listAdapter?.notifyDataSetChanged()
        listAdapter?.hideProgress()
        fetch()
    }

    private fun fetch() {
        listAdapter?.showProgress()
        presenter?.getCupStandings(cupId, sportType)
    }

    override fun onTeamClick(teamId: Int) {
        FragmentLoader.CP.loadCupsTeamPage(requireContext(), teamId = teamId)
    }

    override fun onMatchClick(match: MatchInfo) {
        FragmentLoader.CP.loadCupsMatchPage(requireContext(), match)
    }

    inner class SP0038StandingVPDelegateImpl : SP0038StandingVPDelegate {

        override fun getStandingSuccess(list: List<Any>) {
            // This is read before addAll, because after the add the size is never zero for a
            // non-empty response.
            val isFirstOrRefresh = this@SP0038StandingFR.list.size == 0

            this@SP0038StandingFR.list.addAll(list)
            // This is the index of the first new row: with 5 rows held and 3 received, the size
            // becomes 8 and start is 5.
            val start = this@SP0038StandingFR.list.size - list.size

            if (isFirstOrRefresh) {
                listAdapter?.notifyDataSetChanged()
            } else {
                listAdapter?.notifyItemRangeInserted(start, list.size)
            }
        }

        override fun hideLoading() {
            listAdapter?.hideProgress()
            // This stops the pull-to-refresh spinner, whether the first load or the user's swipe
            // started it.
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            this@SP0038StandingFR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0038StandingFR.showMessage(text, title, messageType)
        }
    }

    companion object {
        /**
         * Sets cupId and sportType directly on the new instance before the fragment is attached.
         */
        @JvmStatic
        fun newInstance(cupId: Int, sportType: SportTypes) = SP0038StandingFR().apply {
            this.cupId = cupId
            this.sportType = sportType
        }
    }
}
