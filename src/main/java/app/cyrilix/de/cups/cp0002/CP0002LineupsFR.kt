/*
 * Shows one event's lineup for either the home or the away team in a list, switched by a
 * two-segment toggle. newInstance must set the event before the view is built, because
 * initComponents reads its team names and id. On the first view build the fragment asks the
 * presenter for lineups. The presenter answers through the inner delegate, which stores the result
 * and fills the list for the home button. Later segment changes rebuild the list from the stored
 * lineups, with a formation row holding both teams' formations placed ahead of the players.
 */
package app.cyrilix.de.cups.cp0002

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RelativeLayout

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.APIEventLineupsAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.APIEventInfo
import app.cyrilix.de.base.model.cups.APIEventStaticInfo
import app.cyrilix.de.base.model.cups.APILineupsInfo
import app.cyrilix.de.base.utils.helpers.ViewAnimation
import app.cyrilix.de.base.widgets.SPLRecyclerView
import app.cyrilix.de.base.widgets.segmentedButton.SegmentedButton

import org.json.JSONObject

class CP0002LineupsFR : FragmentBase(), APIEventLineupsAdapter.IAPIEventLineupsAdapterListener {
    private var presenter: CP0002LineupsVP? = null
    /**
     * Set only by newInstance; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var event: APIEventInfo
    private lateinit var rootView: View
    private var isLoading = false
    private var listAdapter: APIEventLineupsAdapter? = null
    /**
     * Stays null until a fetch succeeds, and lives on the fragment instance, so a rebuilt view can
     * redraw from it without fetching again.
     */
    private var lineups : APILineupsInfo? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.cp0002_lineups_fr, container, false)

        // The presenter is made once per fragment instance and reused when the view is rebuilt.
        if (presenter == null) {
            presenter = CP0002LineupsVP(this, CP0002LineupsVPDelegateImpl())
        }

        initComponents()

        return rootView
    }

    inner class CP0002LineupsVPDelegateImpl : CP0002LineupsVPDelegate {
        override fun hideLoading() {
            isLoading = false
            listAdapter?.hideProgress()
            // Clears both loading signals: the adapter's progress row and the pull-to-refresh
            // spinner.
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@CP0002LineupsFR.showMessage(text, title, messageType)
        }

        override fun getEventLineupsSuccess(lineups: APILineupsInfo?) {
            // A null result means the fetch failed; it is stored, but the list is left showing
            // what it already had.
            this@CP0002LineupsFR.lineups = lineups
            val rb = rootView.findViewById<RadioButton>(R.id.mbtn_team_a)
            // Always redraws using the home button, whichever segment is currently checked.
            if (lineups != null) toggleLineupTeam(rb)
        }
    }

    private fun initComponents() {
        listAdapter = APIEventLineupsAdapter(requireContext(), arrayListOf(), this)
        rootView.findViewById<SPLRecyclerView>(R.id.rv).adapter = listAdapter

        //region segmented

        rootView.findViewById<RadioButton>(R.id.mbtn_team_a).text = event.homeTeam.name
        rootView.findViewById<RadioButton>(R.id.mbtn_team_b).text = event.awayTeam.name
        rootView.findViewById<SegmentedButton>(R.id.lineups_teams_toggle).check(R.id.mbtn_team_a)
        // Segment changes are ignored until lineups have loaded, because toggleLineupTeam
        // dereferences lineups with !!.
        rootView.findViewById<SegmentedButton>(R.id.lineups_teams_toggle).onSegmentChecked { segment ->
            lineups?.let {
                toggleLineupTeam(segment)
            }
        }

        //endregion

        //region event handlers

        rootView.findViewById<RelativeLayout>(R.id.big_avatar_lyt).setOnClickListener {
            ViewAnimation.showOut(rootView.findViewById<RelativeLayout>(R.id.big_avatar_lyt))
        }

        //endregion

        if (lineups == null) {
            // With no stored lineups a fetch starts; with stored lineups the home list is drawn
            // from memory at once.
            fetchData()
        } else {
            toggleLineupTeam(rootView.findViewById<RadioButton>(R.id.mbtn_team_a))
        }
    }

    /**
     * Needs lineups to be non-null, which every caller checks first. A button that is neither
     * segment leaves the adapter's list as it was, but still notifies.
     */
    private fun toggleLineupTeam(segment: RadioButton?) {
        val formation = lineups!!.home.formation
        val awayFormation = lineups!!.away.formation

        // The map becomes a JSONObject with name, home and away keys, and APIGroupStaticInfo
        // parses it into the formation row.
        val formationData = mapOf<String, Any>("name" to "formation",
            "home" to formation,
            "away" to awayFormation
        )

        // Formation row shown above the selected team's players
        val formationItem = APIEventStaticInfo.APIGroupStaticInfo(JSONObject(formationData))
        if (segment!!.id == R.id.mbtn_team_a) {
            // The players are copied into a new list, so inserting the formation row does not
            // change the stored lineups; for example 11 players become 12 items, with the
            // formation first. The cast expects players to be a MutableList.
            val list = ArrayList(lineups!!.home.players as MutableList<Any>)
            list.add(0, formationItem)
            listAdapter?.setList(list)
        } else if (segment.id == R.id.mbtn_team_b) {
            val list = ArrayList(lineups!!.away.players as MutableList<Any>)
            list.add(0, formationItem)
            listAdapter?.setList(list)
        }
        listAdapter?.notifyDataSetChanged()
    }

    private fun refresh() {
        listAdapter?.hideProgress()
        // Starts again from page 1 before fetching.
        presenter?.pageNumber = 1
        fetchData()
    }

    private fun fetchData() {
        listAdapter?.showProgress()
        presenter?.fetchData(event.id)
    }

    override fun onLineupClick(lineup: APILineupsInfo.APILineupPlayerInfo) {

    }

    /**
     * Answers the adapter with the team whose button is checked; this needs lineups to be loaded.
     */
    override fun getLineupTeam(): APILineupsInfo.APILineupTeamInfo {
        return if (rootView.findViewById<RadioButton>(R.id.mbtn_team_a).isChecked) {
            lineups!!.home
        } else {
            lineups!!.away
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(event: APIEventInfo): CP0002LineupsFR {
            val fr = CP0002LineupsFR()
            fr.event = event
            return fr
        }
    }
}
