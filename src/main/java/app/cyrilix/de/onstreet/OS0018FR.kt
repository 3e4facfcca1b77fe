/*
 * Shows a paged list of matches for a target type and id, fetched through OS0018VP and appended to
 * a list the adapter shares. Scroll end drives paging by raising the presenter's page number. A
 * swipe refresh clears the list and restarts at page one. The delegate appends each page, and its
 * hideLoading stops both the adapter's progress and the swipe spinner. Tapping a match opens its
 * detail page.
 */
package app.cyrilix.de.onstreet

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
import app.cyrilix.de.base.enums.onstreet.OSMatchesTargetType
import app.cyrilix.de.base.enums.onstreet.SportWizardType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.onstreet.OSMatchInfo
import app.cyrilix.de.base.model.onstreet.OSTeamInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.Tools

class OS0018FR: FragmentBase(), OnScrollEndsListener {

    private lateinit var rootView: View

    private var presenter: OS0018VP? = null

    private val matches = mutableListOf<Any>()

    private var matchesAdapter: PersonStaticsAdapter? = null

    /**
     * Defaults used when the fragment is built without getInstance: all matches with id 0, and
     * both are passed unchanged into every request.
     */
    private var targetType = OSMatchesTargetType.ALL
    private var targetId = 0

    inner class OS0018VPDelegateImpl: OS0018VPDelegate {

        override fun getMatchesSuccess(matches: List<OSMatchInfo>) {

            // An empty list before adding means a first load or a just-cleared refresh, so the
            // adapter is fully redrawn.
            val firstLoaded = (this@OS0018FR.matches.size == 0)
            this@OS0018FR.matches.addAll(matches)

            val positionStart = this@OS0018FR.matches.size - matches.size

            if(firstLoaded)
                matchesAdapter?.notifyDataSetChanged()
            else
                matchesAdapter?.notifyItemRangeInserted(positionStart, matches.size)

        }

        override fun hideLoading() {
            matchesAdapter?.hideProgress()
            // Ends the swipe spinner together with the adapter's progress, whether the request
            // came from a refresh, the first load or paging.
            rootView.findViewById<SwipeRefreshLayout>(R.id.refresh_lyt).apply { isRefreshing = false }
            this@OS0018FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0018FR.showMessage(text, title, messageType)
        }

    }

    companion object {

        fun getInstance(targetType: OSMatchesTargetType, targetId: Int): OS0018FR {
            val fr = OS0018FR()
            fr.targetType = targetType
            fr.targetId = targetId
            return fr
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        rootView = inflater.inflate(R.layout.`os0018_fr`, container, false)

        if(presenter == null)
            presenter = OS0018VP(requireContext(), OS0018VPDelegateImpl())

        initComponents()

        return rootView
    }

    override fun scrollEnd() {
        // Same guard as the team list: no request while the adapter reports loading or after the
        // presenter has turned paging off.
        val loading = matchesAdapter?.isLoading()!!
        if(!loading && presenter != null && presenter!!.canLoadMoreFeeds){
            matchesAdapter?.showProgress()
            presenter?.pageNumber = presenter?.pageNumber?.plus(1)!!
            fetchMatches()
        }

    }

    private fun initComponents(){
        initList()
        initListeners()

        // Skipped when a kept fragment's list already holds data.
        if(matches.size == 0)
            fetchMatches()
    }

    private fun initList(){
        matchesAdapter = PersonStaticsAdapter(requireContext(), matches)
        rootView.findViewById<RecyclerView>(R.id.os0018_matches_rv).adapter = matchesAdapter

        Tools.setScrollEndListener(rootView.findViewById<RecyclerView>(R.id.os0018_matches_rv), this)

        matchesAdapter?.onItemClickListener = object : PersonStaticsAdapter.OnItemClickListener {
            override fun onMatchClick(match: OSMatchInfo) {
                FragmentLoader.OS.loadOSMatchDetailPage(requireContext(), match)
            }

            override fun onTeamClick(team: OSTeamInfo) {}
            override fun onMoreClick(type: SportWizardType) {}

        }
    }

    private fun initListeners() {
        rootView.findViewById<SwipeRefreshLayout>(R.id.`refresh_lyt`).setOnRefreshListener { refresh() }
    }

    private fun refresh() {
        // Order matters: the list is emptied and redrawn first, so the next getMatchesSuccess sees
        // size 0 and redraws instead of inserting a range.
        matches.clear()
        matchesAdapter?.notifyDataSetChanged()
        // Paging is reopened and restarted from page one, so the refreshed list can be scrolled
        // through again.
        presenter?.canLoadMoreFeeds = true
        presenter?.pageNumber = 1
        matchesAdapter?.hideProgress()
        fetchMatches()
    }

    private fun fetchMatches(){
        matchesAdapter?.showProgress()
        presenter?.getMatches(targetType, targetId)
    }

}
