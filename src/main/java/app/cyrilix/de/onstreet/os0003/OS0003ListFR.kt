/*
 * Shows a paginated, pull-to-refresh list of either matches or teams, chosen by the type that
 * getInstance sets. The fragment owns the items list and shares it with PersonStaticsAdapter, then
 * asks OS0003ListVP for a page. The presenter answers through the inner delegate, which appends
 * the page and notifies the adapter. Reaching the end of the list advances the presenter's
 * pageNumber while canLoadMoreFeeds holds, and a refresh resets both before refetching.
 */
package app.cyrilix.de.onstreet.os0003

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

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

class OS0003ListFR : FragmentBase(), OnScrollEndsListener {


    /**
     * Presenter
     */
    private var presenter: OS0003ListVP? = null

    /**
     * View
     */
    private lateinit var rootView: View

    /**
     * The adapter holds this list by reference, so every add or clear here must be followed by an
     * adapter notification.
     */
    private val items = ArrayList<Any>()
    private var itemsAdapter: PersonStaticsAdapter? = null

    /**
     * Decides which presenter call fetchItems makes. It stays MATCH unless getInstance sets it.
     */
    private var type = SportWizardType.MATCH


    companion object {

        /**
         * Assigns type directly on the new instance, so callers needing a TEAM list must build the
         * fragment through this method.
         */
        fun getInstance(type: SportWizardType): OS0003ListFR {
            val fr = OS0003ListFR()
            fr.type = type
            return fr
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.os0003_list_fr, container, false)

        // An existing presenter is kept when the view is rebuilt, so its paging state carries
        // over.
        if (presenter == null) {
            presenter = OS0003ListVP(requireContext(), OS0003ListVPDelegateImpl())
        }

        initComponents()
        return rootView
    }

    inner class OS0003ListVPDelegateImpl : OS0003ListVPDelegate {

        override fun getMatchesSuccess(matches: List<OSMatchInfo>) {
            val emptyBeforeAdding = items.size == 0
            items.addAll(matches)
            // This is computed after addAll: with 10 items and a page of 5, the size becomes 15
            // and the inserted range starts at 10.
            val insertPosition = items.size - matches.size
            // A full refresh is used when the list was empty before, as on the first page or after
            // refreshList, or when the page brought nothing.
            if (emptyBeforeAdding || matches.isEmpty()) itemsAdapter?.notifyDataSetChanged()
            else itemsAdapter?.notifyItemRangeInserted(insertPosition, matches.size)
        }

        override fun getTeamsSuccess(teams: List<OSTeamInfo>) {
            val emptyBeforeAdding = items.size == 0
            items.addAll(teams)
            val insertPosition = items.size - teams.size
            if (emptyBeforeAdding || teams.isEmpty()) itemsAdapter?.notifyDataSetChanged()
            else itemsAdapter?.notifyItemRangeInserted(insertPosition, teams.size)
        }

        /**
         * Ends all three loading indicators: the adapter footer, the swipe spinner and the base
         * fragment's loading state.
         */
        override fun hideLoading() {
            itemsAdapter?.hideProgress()
            rootView.findViewById<SwipeRefreshLayout>(R.id.refresh_lyt).isRefreshing = false
            this@OS0003ListFR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0003ListFR.showMessage(text, title, messageType)
        }
    }

    /**
     * ************************************* Component Initializations *******************************************
     *
     */

    private fun initComponents() {
        initList()
        initListeners()
        // A request is made only while no items are held, so a rebuilt view shows the kept list
        // without fetching again.
        if (items.size == 0) fetchItems()
    }


    private fun initList() {
        itemsAdapter = PersonStaticsAdapter(requireContext(), items)
        rootView.findViewById<RecyclerView>(R.id.os0003_rv).adapter = itemsAdapter

        Tools.setScrollEndListener(rootView.findViewById(R.id.os0003_rv), this)

        itemsAdapter?.onItemClickListener = object : PersonStaticsAdapter.OnItemClickListener{

            override fun onTeamClick(team: OSTeamInfo) {
                FragmentLoader.OS.loadOSTeamDetailPage(requireContext(), team)
            }

            override fun onMatchClick(match: OSMatchInfo) {
                FragmentLoader.OS.loadOSMatchDetailPage(requireContext(), match)
            }

            override fun onMoreClick(type: SportWizardType) {

            }

        }
    }


    private fun initListeners() {
        rootView.findViewById<SwipeRefreshLayout>(R.id.refresh_lyt).setOnRefreshListener {
            refreshList()
        }
    }


    private fun fetchItems() {
        itemsAdapter?.showProgress()
        when (type) {
            SportWizardType.MATCH -> {
                presenter?.getMatches()
            }
            SportWizardType.TEAM -> {
                presenter?.getTeams()
            }
            else -> return
        }
    }


    private fun refreshList() {
        // Resetting the paging state first makes the next request ask for page 1, even after an
        // empty page had stopped loading.
        presenter?.pageNumber = 1
        presenter?.canLoadMoreFeeds = true
        items.clear()
        itemsAdapter?.notifyDataSetChanged()
        fetchItems()
    }

    override fun scrollEnd() {
        // End-of-scroll events are ignored while a request is in flight, so repeated events do not
        // skip pages.
        if (itemsAdapter?.isLoading()!!) return
        presenter?.let {
            if (it.canLoadMoreFeeds) {
                itemsAdapter?.showProgress()
                // The page advances before fetching. On failure the presenter steps it back, so
                // the next attempt asks for the same page.
                it.pageNumber++
                fetchItems()
            }
        }
    }

}
