/*
 * Shows a list of cups with their matches and offers an entry into the on-street section. The
 * fragment asks the SP0048VP presenter for data, and the inner delegate receives the results and
 * appends them to `list`, which the CupsAdapter renders by reference. Pull-to-refresh clears
 * `list` and fetches again. The start action runs a chain: it loads the sports list if `Shared`
 * has none, then checks the person's sports through `Auth` or the presenter, and then opens the
 * on-street page or its intro.
 */
package app.cyrilix.de.cups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.Config
import app.cyrilix.de.base.Shared
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.CupsAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.CupInfo
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.cups.sp0038.SP0038FR

import org.json.JSONException

class SP0048FR : FragmentBase(), CupsAdapter.ICupsAdapterListener {

    private var presenter: SP0048VP? = null
    private var adapter: CupsAdapter? = null
    private lateinit var rootView: View
    /**
     * Backing store shared with the adapter. It holds CupInfo, MatchInfo, Int cup ids and a -10
     * header entry, so every change here must be followed by a matching adapter notify call.
     */
    private val list: MutableList<Any?> = mutableListOf()
    private var lastDate: Double = 0.0
    private var canLoadMore: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.sp0048_fr,container,false)

        // The fragment instance outlives its view, so a recreated view reuses the existing
        // presenter and delegate.
        if (presenter == null) {
            presenter = SP0048VP(
                requireContext(),
                SP0048VPDelegateImpl()
            )
        }

        initComponents()

        return rootView
    }

    private fun initComponents() {
        // The cast does not copy the list, so the adapter sees later appends made by the delegate.
        adapter = CupsAdapter(requireContext(), list as List<Any>, this)
        rootView.findViewById<RecyclerView>(R.id.sp0048_rv).adapter = adapter
        initListeners()

        // `list` survives view recreation, so data is fetched only on first display; refetching
        // here would append duplicates.
        if (list.size == 0) {
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = true
            fetchCups()
        }
    }

    private fun initListeners() {
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener { refreshNotifications() }

        rootView.findViewById<SPLButton>(R.id.sp0048_btn_back).setOnClickListener {
            finishPage()
        }
    }

    /**
     * Clearing and notifying before the fetch keeps the adapter from showing stale positions. The
     * progress row is hidden first because fetchCups shows it again.
     */
    private fun refreshNotifications() {
        list.clear()
        adapter?.notifyDataSetChanged()
        lastDate = 0.0
        canLoadMore = false
        adapter?.hideProgress()
        fetchCups()
    }

    private fun fetchCups() {
        adapter?.showProgress()
        presenter?.getCups(lastDate)
    }

    private fun loadOnStreet() {
        if (Auth.personHasSelectedSports) {
            FragmentLoader.OS.loadOnStreetPage(requireContext())
        } else {
            showLoading()
            presenter?.getPersonSports()
        }
    }

    inner class SP0048VPDelegateImpl : SP0048VPDelegate {
        /**
         * An empty result inserts nothing, not even the header. Example with the feature enabled,
         * an empty list and five items: -10 goes to index 0, the list grows to 6, and startIndex =
         * 6 - 5 = 1, so positions 1 to 5 are announced.
         */
        override fun getActiveCupsSuccess(cups: List<Any?>) {
            if (cups.isNotEmpty()) {
                if (Config.Features.isEnabledONStreet) {
                    list.add(0, -10)
                    adapter?.notifyItemInserted(0)
                }
                list.addAll(cups)
                val startIndex = list.size - cups.size

                adapter?.notifyItemRangeInserted(startIndex, cups.size)
            }
        }

        /**
         * A non-empty result is cached in Auth, so the next loadOnStreet call opens the page
         * without a network call. An empty result opens the intro and caches nothing.
         */
        @Throws(JSONException::class)
        override fun personSports(sports: MutableList<OSSportInfo>) {
            if (sports.isNotEmpty()) {
                Auth.personHasSelectedSports = true
                Auth.personSelectedSports = sports.toMutableList()
                FragmentLoader.OS.loadOnStreetPage(requireContext())
            } else {
                FragmentLoader.OS.loadOnStreetIntro(requireContext())
            }
        }

        override fun getSportsSuccess(sports: MutableList<OSSportInfo>) {
            // Caching the sports here lets onStartClick skip getSports on later taps.
            Shared.sportsList = sports
            loadOnStreet()
        }

        /**
         * Stops all three indicators: the swipe spinner, the adapter's progress row and the
         * base-class loading overlay. The presenter calls this after each successful response and
         * on exceptions.
         */
        override fun hideLoading() {
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            adapter?.hideProgress()
            this@SP0048FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0048FR.showMessage(text, title, messageType)
        }
    }

    override fun onCupClick(cup: CupInfo) {
        context?.let {
            FragmentLoader.CP.loadCupsCupPage(it, cup)
        }
    }

    override fun onMoreClick(cup: CupInfo) {
        context?.let {
            // The ordinal of the Matches tab selects which tab the cup page opens on.
            FragmentLoader.CP.loadCupsCupPage(it, cup,  selectedTabIndex = SP0038FR.TabTypes.Matches.ordinal)
        }
    }

    override fun onStartClick() {
        // The sports list must be present before loadOnStreet runs; otherwise it is fetched, and
        // getSportsSuccess resumes the flow.
        if (Shared.sportsList.isNotEmpty()) {
            loadOnStreet()
        } else {
            showLoading(getString(R.string.PleaseWait))
            presenter?.getSports()
        }
    }

    override fun onMatchDetailClick(match: MatchInfo) {
        context?.let {
            FragmentLoader.CP.loadCupsMatchPage(it, match)
        }
    }

    override fun onTeamClick(teamId: Int) {
        context?.let {
            FragmentLoader.CP.loadCupsTeamPage(it, teamId = teamId)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): SP0048FR {
            return SP0048FR()
        }
    }
}
