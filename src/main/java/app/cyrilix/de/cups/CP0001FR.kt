/*
 * Shows a sport picker and an expandable list whose groups are the categories returned for the
 * chosen sport, and whose children are tournament headers each followed by that tournament's
 * events. On creation a presenter is built with the inner delegate; if no sports are cached they
 * are fetched first, and the delegate then fills the spinner. Each spinner selection, including
 * the first one reported automatically, requests events for the current UTC date. The delegate
 * stores the categories and events and rebuilds empty groups, and expanding a group fills only
 * that group's children from the cached events.
 */
package app.cyrilix.de.cups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ExpandableListView
import android.widget.Spinner

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.R
import app.cyrilix.de.base.Shared
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.APICupsAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.APICategoryInfo
import app.cyrilix.de.base.model.cups.APIEventInfo
import app.cyrilix.de.base.model.cups.APISportInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.widgets.SPLButton

import org.json.JSONObject

class CP0001FR : FragmentBase(), APICupsAdapter.ICupsAdapterListener {

    private var adapter : APICupsAdapter? = null
    private lateinit var rootView: View
    private var presenter: CP0001VP? = null

    private var list: MutableList<APICupsAdapter.CupsList> = mutableListOf()
    private var categoryList: MutableList<APICategoryInfo> = mutableListOf()
    private var eventList: MutableList<APIEventInfo> = mutableListOf()
    /**
     * Holds -1 until a sport id is taken from the first entry of Shared.apiSportsList or from a
     * spinner selection.
     */
    var selectedSport = -1
    /**
     * Computed once per instance: the server-format timestamp is cut at "T", so only its date part
     * is sent, and a page left open across midnight keeps the old date.
     */
    val forDate = DateHelper.server.currentDateToServerString(DateHelper.inapp.currentUTCDate()).split("T")[0]

    companion object {
        @JvmStatic
        fun newInstance() = CP0001FR()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.cp0001_fr, container, false)
        // The presenter survives view recreation, so only the first onCreateView builds it.
        if (presenter == null) {
            presenter = CP0001VP(requireContext(), CP0001VPDelegateImpl())
        }
        initComponents()
        return rootView
    }

    private fun initComponents() {
        adapter = APICupsAdapter(requireContext(), this, list)
        rootView.findViewById<ExpandableListView>(R.id.cp0001_rv).setAdapter(adapter)
        initListeners()
        // With sports already cached the fetch is skipped, and when no groups exist yet the
        // spinner setup triggers the load through its first selection.
        if (Shared.apiSportsList.isEmpty()) {
            fetchSports()
        } else if (list.size == 0) {
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = true
            if (Shared.apiSportsList.isNotEmpty()){
                selectedSport = Shared.apiSportsList.first().id
                setupSportsMenu()
            }
        }
    }

    private fun initListeners() {
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener {
            refreshNotifications()
        }
        rootView.findViewById<SPLButton>(R.id.cp0001_btn_back).setOnClickListener {
            finishPage()
        }
        rootView.findViewById<ExpandableListView>(R.id.cp0001_rv).apply {
            // load the events of a category when its group is expanded
            setOnGroupExpandListener { groupPosition ->
                fetchEvents(list.get(groupPosition).category.id, groupPosition)
            }
        }
    }

    private fun refreshNotifications(){
        // The list is cleared and refilled in place, never reassigned, so the instance given to
        // the adapter at 56 stays the one being shown.
        list.clear()
        eventList.clear()
        adapter?.notifyDataSetChanged()
        fetchEventsByDate()
    }

    private fun fetchSports() {
        showLoading()
        presenter?.getAPISports()
    }

    private fun fetchEventsByDate() {
        showLoading()
        presenter?.getAPIEventsByDate(selectedSport, forDate)
    }

    /**
     * resetEvents empties every group's children first, so only the group just expanded holds
     * children afterwards.
     */
    private fun fetchEvents(categoryId : Int, groupPosition : Int) {
        resetEvents()
        showLoading()
        // The category id is read from the tournament's nested "category" object, and org.json
        // throws if that key or id is absent.
        val filteredList = eventList.filter { it.tournament.getJSONObject("category").getInt("id") == categoryId }
        filteredList.forEach{
            // This local list shadows the field and is the children of the expanded group.
            val list = list.get(groupPosition).childs
            // filteredList has one entry per event, so the header check keeps each tournament from
            // being added twice: with three events in tournament 7, the first adds a header plus
            // all three events sorted by start time, and the other two find that header and add
            // nothing.
            if (list.isEmpty() || !list.any { post -> post is JSONObject && post.getJSONObject("tournament").getInt("id") == it.tournament.getInt("id") }) {
                val tmp = JSONObject()
                tmp.put("tournament", it.tournament)
                tmp.put("season", it.season)
                list.add(tmp)
                list.addAll(eventList.filter { x -> x.tournament.getInt("id") == it.tournament.getInt("id") }.sortedBy { it.startTimestamp })
            }
        }
        hideLoading()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Builds one empty group per category in categoryList order, so a group position matches a
     * category index.
     */
    private fun resetEvents() {
        list.clear()
        categoryList.forEach { category -> list.add(APICupsAdapter.CupsList(category, mutableListOf())) }
    }

    inner class CP0001VPDelegateImpl() : CP0001VPDelegate {
        override fun getAPISuccess(categories : List<APICategoryInfo>, events : List<APIEventInfo>) {
            // Events are cached here and only copied into a group's children when that group is
            // expanded.
            this@CP0001FR.eventList = events.toMutableList()
            this@CP0001FR.categoryList = categories.toMutableList()
            this@CP0001FR.resetEvents()
            this@CP0001FR.adapter?.notifyDataSetChanged()
        }

        override fun getAPISportsSuccess(sports : List<APISportInfo>) {
            // Caching in Shared lets a recreated page skip the sports request.
            Shared.apiSportsList = sports
            if (sports.isNotEmpty()){
                this@CP0001FR.selectedSport = sports.first().id
                setupSportsMenu()
            }
        }

        /**
         * Stops the swipe-refresh indicator as well as the fragment's own loading state.
         */
        override fun hideLoading() {
            this@CP0001FR.adapter?.hideProgress()
            this@CP0001FR.rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            this@CP0001FR.adapter?.hideProgress()
            this@CP0001FR.hideLoading()
        }

        override fun showMessage(text : String, title : String, messageType: MessageType) {
         this@CP0001FR.showMessage(text, title, messageType)
        }
    }

    private fun setupSportsMenu() {
        val spinner: Spinner? = rootView.findViewById(R.id.spnSports)

        if (spinner != null) {
            val adapter = ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_item,
                Shared.apiSportsList.map { it.name },
            )
            spinner.adapter = adapter

            // The spinner reports its first selection too, which requests the first sport's events.
            spinner.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // The spinner items come from the same list in the same order, so position
                    // indexes it directly.
                    selectedSport = Shared.apiSportsList[position].id
                    fetchEventsByDate()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                    // Do nothing
                }
            }
        }
    }

    // Implement Click on some event Item from the event list
    override fun onEventDetailClick(event: APIEventInfo) {
        FragmentLoader.CP.loadCupsAPIEventPage(requireContext(), null, event.id)

    }

    override fun onTournamentClick(season: JSONObject, uniqueTournament: JSONObject) {
        FragmentLoader.CP.loadCupsAPICupPage(requireContext(), season, uniqueTournament)
    }

    /**
     * Counts across all cached events, so a collapsed group can show its total before its children
     * are built.
     */
    override fun getEventCountForCategory(categoryId: Int): Int {
        return this.eventList.count { it.tournament.getJSONObject("category").getInt("id") == categoryId }
    }
}
