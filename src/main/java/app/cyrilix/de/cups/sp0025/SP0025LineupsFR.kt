/*
 * Shows a match's lineups for two teams in one list and switches between them with a two-button
 * toggle. The fragment makes a presenter wired to its inner delegate, so that fetchData goes to
 * the presenter and results come back through that delegate. The delegate stores both lists and
 * the loading flag, which the fragment shares with it. newInstance must set match before the view
 * is created, because initComponents reads it at once.
 */
package app.cyrilix.de.cups.sp0025

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.MatchLineupsAdapter
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.model.cups.MatchLineupInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.utils.helpers.ViewAnimation
import app.cyrilix.de.base.view.extension.loadImage

import kotlinx.android.synthetic.main.sp0025_lineups_fr.view.*

class SP0025LineupsFR : FragmentBase(), OnScrollEndsListener, MatchLineupsAdapter.IMatchLineupsAdapterListener {
    // Set by fetchData and cleared only when the delegate's hideLoading runs, so scrollEnd cannot
    // start a second request while one is pending.
    private var isLoading = false
    private lateinit var rootView: View
    private var presenter: SP0025LineupsVP? = null
    // Set only through newInstance; a fragment made another way throws when initComponents reads
    // match.
    private lateinit var match: MatchInfo
    private var listAdapter: MatchLineupsAdapter? = null

    /**Lineups for team A**/
    private var lineupsA: List<Any> = ArrayList()

    /**Lineups for team B**/
    private var lineupsB: List<Any> = ArrayList()


    companion object {
        @JvmStatic
        fun newInstance(match: MatchInfo): SP0025LineupsFR {
            val fragment = SP0025LineupsFR()
            fragment.match = match
            return fragment
        }
    }

    //region Lifecycles
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.sp0025_lineups_fr, container, false)
        // The presenter survives view recreation, and its delegate is an inner class bound to this
        // fragment instance.
        if (presenter == null)
            presenter = SP0025LineupsVP(
                this,
                SP0025LineupsVPDelegateImpl())

        initComponents()
        return rootView
    }
    //endregion

    //region Main Methods
    override fun scrollEnd() {
        // The presenter sets canLoadMore to false after its first successful load, so this runs at
        // most until one page has arrived. The pageNumber it raises is not passed on by fetchData.
        if (!isLoading && presenter != null && presenter!!.canLoadMore) {
            listAdapter?.showProgress()
            presenter?.apply {
                pageNumber += 1
            }
            fetchData()
        }
    }

    private fun initComponents() {
        // Starts on team A's list to match the toggle, which is checked to team A below.
        listAdapter = MatchLineupsAdapter(requireContext(), lineupsA, this)
        rootView.rv.adapter = listAdapter
        Tools.setScrollEndListener(rootView.rv, this)
        rootView.swipe_refresh_lyt.setOnRefreshListener { refresh() }
        rootView.mbtn_team_a.text = match.teamATrueName
        rootView.mbtn_team_b.text = match.teamBTrueName
        rootView.lineups_teams_toggle.check(R.id.mbtn_team_a)
        // Swaps the list reference the adapter holds and then redraws the whole list.
        rootView.lineups_teams_toggle.onSegmentChecked { segment ->
            when (segment.id) {
                R.id.mbtn_team_a -> listAdapter?.setList(lineupsA)
                R.id.mbtn_team_b -> listAdapter?.setList(lineupsB)
            }
            listAdapter?.notifyDataSetChanged()
        }
        rootView.big_avatar_lyt.setOnClickListener { ViewAnimation.showOut(rootView.big_avatar_lyt) }
        // Both lists are empty on first creation. After a successful load each holds at least its
        // two label strings, so a recreated view reuses the stored data.
        if (lineupsA.isEmpty() || lineupsB.isEmpty())
            fetchData()
    }
    //endregion

    //region Helpers
    private fun refresh() {
        // Drops both lists and resets paging before fetching again; fetchData then shows the
        // progress row once more.
        lineupsA = ArrayList()
        lineupsB = ArrayList()
        listAdapter?.apply {
            hideProgress()
        }
        presenter?.pageNumber = 1
        fetchData()
    }

    private fun fetchData() {
        isLoading = true
        listAdapter?.showProgress()
        presenter?.fetchData(match.cupId, match.matchId, match.teamA, match.teamB)
    }
    //endregion

    //region Inner or Anonymous Classes
    override fun onLineupClick(lineup: MatchLineupInfo) {
        // Opens the overlay with the player's medium-size image, using ic_user until it loads;
        // tapping the overlay closes it.
        ViewAnimation.showIn(rootView.big_avatar_lyt)
        rootView.big_avatar_img.loadImage(requireContext(),
            Tools.createMultiSizeImageLink(lineup.manImage, ImageSize.MEDIUM, true),
            R.drawable.ic_user)
    }

    inner class SP0025LineupsVPDelegateImpl : SP0025LineupsVPDelegate {
        override fun getMatchLineupsSuccess(listA: List<Any>, listB: List<Any>) {
            lineupsA = listA
            lineupsB = listB
            // Follows the button checked when the response arrives, so a toggle made during
            // loading still shows the right team.
            if (rootView.mbtn_team_a.isChecked)
                listAdapter?.setList(lineupsA)
            else listAdapter?.setList(lineupsB)
            listAdapter?.notifyDataSetChanged()
        }

        override fun hideLoading() {
            // The presenter calls this before handling either success or error, so every response
            // ends the loading state and the pull-to-refresh spinner.
            isLoading = false
            listAdapter?.hideProgress()
            rootView.swipe_refresh_lyt.isRefreshing = false
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0025LineupsFR.showMessage(text, title, messageType)
        }
    }
    //endregion
}
