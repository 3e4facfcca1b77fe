/*
 * Shows a cup's teams in a spanned grid that loads through SP0038TeamsVP and reloads on swipe. The
 * fragment owns the teams list and the presenter, and the adapter renders that same list. The
 * inner delegate appends each successful result and then shows or hides an empty-state layout
 * based on the total. Refresh clears the list first, so the following success redraws the whole
 * grid.
 */
package app.cyrilix.de.cups.sp0038

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.TeamsAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.TeamInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.widgets.SPLRecyclerView
import app.cyrilix.de.base.widgets.spannedGridLayoutManager.SpannedGridLayoutManager

import kotlin.jvm.JvmStatic

class SP0038TeamsFR : FragmentBase(), TeamsAdapter.ITeamsAdapterListener {

    private lateinit var rootView: View

    /**
     * This list is shared with TeamsAdapter, so every change must be followed by a notify call on
     * listAdapter.
     */
    private val teams: MutableList<Any> by lazy { mutableListOf() }

    private var listAdapter: TeamsAdapter? = null

    private var cupId: Int = 0

    private var presenter: SP0038TeamsVP? = null

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.cups_teams_fr, container, false)
        // The presenter is kept across view recreation because it is created only while the field
        // is null.
        if (presenter == null) {
            presenter = SP0038TeamsVP(this, SP0038TeamsVPDelegateImpl())
        }



        initComponents()

        return rootView
    }


    private fun initComponents() {
        listAdapter = TeamsAdapter(requireContext(), teams, this)
        rootView.findViewById<SPLRecyclerView>(R.id.rv).adapter = listAdapter

        val layoutManager = SpannedGridLayoutManager(SpannedGridLayoutManager.Orientation.VERTICAL, 3)
        rootView.findViewById<SPLRecyclerView>(R.id.rv).layoutManager = layoutManager

        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener { refresh() }

        // Unlike the standings screen, the swipe spinner is not started for the first load; only
        // the adapter progress shows.
        if (teams.size == 0) {
            fetchTeams()
        }
    }

    private fun refresh() {
        teams.clear()
        listAdapter?.notifyDataSetChanged()
        listAdapter?.hideProgress()
        fetchTeams()
    }

    private fun fetchTeams() {
        listAdapter?.showProgress()
        presenter?.getTeams(cupId)
    }

    override fun onTeamClick(team: TeamInfo) {
        FragmentLoader.CP.loadCupsTeamPage(requireContext(), team)
    }

    inner class SP0038TeamsVPDelegateImpl : SP0038TeamsVPDelegate {

        override fun getTeamsSuccess(list: MutableList<TeamInfo>) {

            // An empty result leaves the list untouched, so no notify call is made.
            if (list.size > 0) {
                // This is checked before addAll; a refresh has emptied the list, so the grid
                // redraws fully instead of inserting.
                val isFirstOrRefresh = teams.size == 0

                teams.addAll(list)
                // For example, with 6 teams held and 3 received, the size is 9 and the insertion
                // starts at 6.
                val start = this@SP0038TeamsFR.teams.size - list.size

                if (isFirstOrRefresh) {
                    listAdapter?.notifyDataSetChanged()
                } else {
                    listAdapter?.notifyItemRangeInserted(start, list.size)
                }
            }
            // The empty state depends on the total list, not on this result: an empty reply after
            // a refresh shows it, while an empty reply when teams are already held keeps it
            // hidden.
            if (teams.size == 0) {
                rootView.findViewById<LinearLayout>(R.id.empty_list_lyt).visibility = View.VISIBLE
            } else {
                rootView.findViewById<LinearLayout>(R.id.empty_list_lyt).visibility = View.GONE
            }
        }

        override fun hideLoading() {
            listAdapter?.hideProgress()
            // Ends the swipe spinner together with the adapter progress.
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            this@SP0038TeamsFR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0038TeamsFR.showMessage(text, title, messageType)
        }
    }

    companion object {
        /**
         * Sets cupId on the new instance's field; a fragment built any other way keeps 0.
         */
        @JvmStatic
        fun newInstance(cupId: Int) = SP0038TeamsFR().apply {
            this.cupId = cupId
        }
    }
}
