/*
 * Shows a team's details as a pull-to-refresh list. onCreateView makes the presenter once and
 * wires the adapter, then fetch asks CP0003InfoVP for rows. The presenter answers through the
 * inner delegate, which appends the rows to list and tells the adapter where they went.
 * hideLoading closes both the adapter's progress row and the swipe spinner. team must be set
 * through newInstance before the view is created.
 */
package app.cyrilix.de.cups.cp0003

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.APITeamInfoAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.TitleValueInfo
import app.cyrilix.de.base.model.cups.APITeamInfo
import app.cyrilix.de.base.model.cups.CupInfo
import app.cyrilix.de.base.model.cups.CupsTitleValueInfo

class CP0003InfoFR : FragmentBase() {
    private lateinit var rootView : View
    /**
     * Set only by newInstance; fetch reads it, so the fragment needs it before its first fetch or
     * the lateinit access throws.
     */
    private lateinit var team: APITeamInfo

    /**
     * Holds rows of mixed types (TitleValueInfo, CupsTitleValueInfo, CupInfo), so it is typed Any;
     * the adapter is built from it and told of each change.
     */
    private var list = mutableListOf<Any>()
    private var listAdapter: APITeamInfoAdapter? = null

    private var presenter: CP0003InfoVP? = null
    /**
     * Passed with each fetch; this class only sets it to 0.
     */
    private var year = 0


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.cups_api_team_info_fr, container, false)

        // The presenter is kept across view recreation, so it and its delegate are made once per
        // fragment instance.
        if (presenter == null) {
            presenter = CP0003InfoVP(this, CP0003InfoVPDelegateImpl())
        }
        initComponents()

        return rootView
    }

    private fun initComponents() {
        listAdapter = APITeamInfoAdapter(requireContext(), list)
        rootView.findViewById<RecyclerView>(R.id.rv).adapter = listAdapter
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener { refresh() }

        // Fetches only when no rows are held yet, so a recreated view that still has its rows
        // skips the request.
        if (list.size == 0) {
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = true
            fetch()
        }
    }

    /**
     * Empties the list and tells the adapter before the new fetch, so the new rows start at
     * position 0.
     */
    private fun refresh() {
        this.list.clear()
        listAdapter?.notifyDataSetChanged()
        listAdapter?.hideProgress()
        fetch()
    }

    private fun fetch() {
        this.listAdapter?.showProgress()
        // getTeamInfos builds its rows from team without a network call, so the delegate callbacks
        // run before this returns.
        this.presenter?.getTeamInfos(team, year)
    }

    inner class CP0003InfoVPDelegateImpl : CP0003InfoVPDelegate {
        override fun getInfosSuccess(list: List<TitleValueInfo>) {
            this@CP0003InfoFR.list.addAll(list)

            // Start index of the new rows: with 5 rows held and 3 added, size is 8 and pos is 5,
            // so positions 5 to 7 are reported as inserted.
            val pos = this@CP0003InfoFR.list.size - list.size
            this@CP0003InfoFR.listAdapter?.notifyItemRangeInserted(pos, list.size)
        }

        override fun getTotalSuccess(list: List<CupsTitleValueInfo>) {
            this@CP0003InfoFR.list.addAll(list)

            val pos = this@CP0003InfoFR.list.size - list.size
            this@CP0003InfoFR.listAdapter?.notifyItemRangeInserted(pos, list.size)
        }

        override fun getTeamCupsSuccess(list: List<CupInfo>) {
            this@CP0003InfoFR.list.addAll(list)

            val pos = this@CP0003InfoFR.list.size - list.size
            this@CP0003InfoFR.listAdapter?.notifyItemRangeInserted(pos, list.size)
        }

        /**
         * Stops the adapter's progress row, the swipe spinner and the base fragment's loading
         * indicator together.
         */
        override fun hideLoading() {
            this@CP0003InfoFR.listAdapter?.hideProgress()
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            this@CP0003InfoFR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@CP0003InfoFR.showMessage(text, title, messageType)
        }
    }


    companion object {
        @JvmStatic
        fun newInstance(team: APITeamInfo) = CP0003InfoFR().apply {
            // apply sets team on the new instance before it is returned.
            this.team = team
        }
    }
}
