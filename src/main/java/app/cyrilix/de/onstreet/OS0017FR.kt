/*
 * Shows a paged list of teams, fetched through OS0017VP and appended to a teams list that the
 * adapter shares. onCreateView builds the presenter once and wires up the list. The first page is
 * fetched only while that list is empty, so a recreated view reuses what was already loaded.
 * Reaching the end of the list raises the presenter's page number and fetches again, and the
 * delegate callbacks insert the results and clear the progress. Tapping a team either returns it
 * to the calling activity or opens its detail page.
 */
package app.cyrilix.de.onstreet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.onstreet.PersonStaticsAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.SportWizardType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.onstreet.OSMatchInfo
import app.cyrilix.de.base.model.onstreet.OSTeamInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.widgets.SPLButton

class OS0017FR: FragmentBase(), OnScrollEndsListener {

    private lateinit var rootView: View

    /**
     * Kept when the view is recreated: onCreateView builds it only when it is null, so its page
     * number and end-of-list flag persist.
     */
    private var presenter: OS0017VP? = null

    /**
     * The adapter receives this list by reference, and delegate callbacks only append to it.
     */
    private val teams = mutableListOf<Any>()

    private var teamsAdapter: PersonStaticsAdapter? = null

    // When set, a picked team is handed back to the calling activity instead of opening its page
    private var returnable = false

    inner class OS0017VPDelegateImpl: OS0017VPDelegate {

        override fun getTeamsSuccess(teams: List<OSTeamInfo>) {
            // Checked before adding: an empty list means this is the first page, so the whole
            // adapter is redrawn instead of a range insert.
            val firstLoaded = (this@OS0017FR.teams.size == 0)
            this@OS0017FR.teams.addAll(teams)

            // Start of the new block: for example, 20 items held plus 20 arriving gives size 40
            // and start 20.
            val positionStart = this@OS0017FR.teams.size - teams.size

            if(firstLoaded)
                teamsAdapter?.notifyDataSetChanged()
            else
                teamsAdapter?.notifyItemRangeInserted(positionStart, teams.size)

        }

        override fun hideLoading() {
            teamsAdapter?.hideProgress()
            this@OS0017FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0017FR.showMessage(text, title, messageType)
        }

    }

    companion object {

        /**
         * A null flag leaves returnable false, so tapping a team opens its details.
         */
        fun getInstance(returnable: Boolean?): OS0017FR {
            val fr = OS0017FR()
            returnable?.let { fr.returnable = it }
            return fr
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        rootView = inflater.inflate(R.layout.`os0017_fr`, container, false)

        if(presenter == null)
            presenter = OS0017VP(requireContext(), OS0017VPDelegateImpl())

        initComponents()

        return rootView
    }

    override fun scrollEnd() {
        // Paging guard: nothing happens while the adapter reports loading, or after the presenter
        // has received an empty page.
        val loading = teamsAdapter?.isLoading()!!
        if(!loading && presenter != null && presenter!!.canLoadMoreFeeds){
            teamsAdapter?.showProgress()
            // The page number is raised before the request, and the presenter steps it back if
            // that request fails.
            presenter?.pageNumber = presenter?.pageNumber?.plus(1)!!
            fetchTeams()
        }

    }

    private fun initComponents(){
        initList()
        initListeners()

        // Only an empty list triggers a fetch, so returning to a kept fragment neither reloads nor
        // duplicates page one.
        if(teams.size == 0)
            fetchTeams()
    }

    private fun initList(){
        teamsAdapter = PersonStaticsAdapter(requireContext(), teams)
        rootView.findViewById<RecyclerView>(R.id.os0017_teams_rv).adapter = teamsAdapter

        Tools.setScrollEndListener(rootView.findViewById<RecyclerView>(R.id.os0017_teams_rv), this)
    }

    private fun initListeners() {

        rootView.findViewById<SPLButton>(R.id.`os0017_btn_back`).setOnClickListener { finishPage() }

        teamsAdapter?.onItemClickListener = object: PersonStaticsAdapter.OnItemClickListener {
            override fun onTeamClick(team: OSTeamInfo) {

                if(returnable){
                    val intent = Intent()
                    // The whole team object goes back under this key with RESULT_OK, and then the
                    // page closes.
                    intent.putExtra("team_participant_id", team)
                    requireActivity().setResult(Activity.RESULT_OK, intent)
                    finishPage()
                } else
                    FragmentLoader.OS.loadOSTeamDetailPage(requireContext(), team)

            }

            override fun onMatchClick(match: OSMatchInfo) {}
            override fun onMoreClick(type: SportWizardType) {}

        }
    }

    private fun fetchTeams(){
        teamsAdapter?.showProgress()

        presenter?.getTeams()
    }

}
