/*
 * Shows a match's events in a list that can be filtered to either team, with pull-to-refresh and a
 * tap-to-enlarge player photo. The fragment asks SP0025EventsVP for data, and the presenter
 * answers through the inner delegate, which stores the list and re-applies the selected team
 * filter. isLoading is set before each request and cleared only in hideLoading, so scroll-end
 * paging waits until the current request has finished.
 */
package app.cyrilix.de.cups.sp0025

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.MatchEventsAdapter
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.cups.MatchEventInfo
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.utils.helpers.ViewAnimation
import app.cyrilix.de.base.view.extension.loadImage

import kotlinx.android.synthetic.main.sp0025_events_fr.view.*

class SP0025EventsFR : FragmentBase(), OnScrollEndsListener, MatchEventsAdapter.IMatchEventsAdapterListener {

    private lateinit var rootView: View
    private var listAdapter: MatchEventsAdapter? = null
    private var events: MutableList<Any> = ArrayList()
    // Set only through newInstance, and initComponents reads it, so it must be assigned before the
    // view is created.
    private lateinit var match: MatchInfo
    private var isLoading = false
    private var presenter: SP0025EventsVP? = null

    companion object {
        @JvmStatic
        fun newInstance(match: MatchInfo): SP0025EventsFR {
            val frag = SP0025EventsFR()
            frag.match = match
            return frag
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.sp0025_events_fr, container, false)
        // An existing presenter is reused when the view is recreated, which keeps its page number
        // and paging flag.
        presenter = presenter ?: SP0025EventsVP(this, SP0025EventsVPDelegateImpl())
        initComponents()
        return rootView
    }

    private fun initComponents() {
        listAdapter = MatchEventsAdapter(requireContext(), events, this)
        rootView.rv.adapter = listAdapter
        Tools.setScrollEndListener(rootView.rv, this)
        rootView.swipe_refresh_lyt.setOnRefreshListener { refresh() }
        rootView.rbtn_team_a.text = match.teamATrueName
        rootView.rbtn_team_b.text = match.teamBTrueName
        rootView.rbtn_all.text = getString(R.string.All)
        rootView.lineups_teams_toggle.check(R.id.rbtn_all)
        rootView.lineups_teams_toggle.onSegmentChecked { updateListView() }
        // avatar
        rootView.big_avatar_lyt.setOnClickListener { ViewAnimation.showOut(rootView.big_avatar_lyt) }
        // A recreated view keeps the events this fragment already holds instead of fetching them
        // again.
        if (events.isEmpty()) {
            fetchData()
        }
    }

    private fun refresh() {
        // The list is replaced, not cleared, so the adapter keeps showing the old entries until
        // the delegate delivers new ones.
        events = ArrayList()
        listAdapter?.hideProgress()
        presenter?.pageNumber = 1
        fetchData()
    }

    private fun fetchData() {
        isLoading = true
        listAdapter?.showProgress()
        presenter?.fetchData(match.cupId, match.matchId)
    }

    override fun scrollEnd() {
        if (!isLoading) {
            // The presenter sets canLoadMore to false after any successful response, so once a
            // load succeeds later scroll ends request nothing, even after a refresh.
            if (presenter?.canLoadMore == true) {
                listAdapter?.showProgress()
                presenter?.let { it.pageNumber++ }
                fetchData()
            }
        }
    }

    private fun updateListView() {
        // Every entry is cast to MatchEventInfo, so a list holding any other type would throw.
        // Example: with events for teams A, B, A, checking team A shows the two team-A entries,
        // and All shows all three.
        if (rootView.rbtn_team_a.isChecked) {
            listAdapter?.setList( events.filter { (it as MatchEventInfo).targetTeamId == match.teamA} as MutableList<Any>)
        } else if (rootView.rbtn_team_b.isChecked) {
            listAdapter?.setList( events.filter { (it as MatchEventInfo).targetTeamId == match.teamB} as MutableList<Any>)
        } else {
            listAdapter?.setList(events)
        }
        listAdapter?.notifyDataSetChanged()
    }

    override fun onEventClick(event: MatchEventInfo) {
        ViewAnimation.showIn(rootView.big_avatar_lyt)
        // Builds a medium-size link to the tapped player's photo and loads it into the overlay
        // with ic_user as placeholder; tapping the overlay hides it again.
        val url = Tools.createMultiSizeImageLink(event.targetPlayerImage, ImageSize.MEDIUM, true)
        rootView.big_avatar_img.loadImage(requireContext(), url, R.drawable.ic_user)
    }

    inner class SP0025EventsVPDelegateImpl : SP0025EventsVPDelegate {
        override fun getMatchEventsSuccess(list: MutableList<Any>) {
            // Each response replaces the whole list rather than appending to it, and the current
            // team filter is then applied.
            events = list
            updateListView()
        }

        override fun hideLoading() {
            // The presenter calls this before it inspects the result, so loading state is cleared
            // on success and failure alike.
            isLoading = false
            listAdapter?.hideProgress()
            rootView.swipe_refresh_lyt.isRefreshing = false
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0025EventsFR.showMessage(text, title, messageType)
        }
    }
}
