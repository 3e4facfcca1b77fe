/*
 * Shows a fixed list of department tiles and routes a tap to that department's page. The tiles are
 * built locally in initComponents, and pull-to-refresh just reruns it. The on-street and sports
 * tiles may first need a presenter call, whose answer arrives in the inner delegate, is cached in
 * Auth or Shared and then triggers navigation. A scan button, made visible when the on-street
 * feature is enabled, starts a barcode scan whose result is checked as QR data.
 */
package app.cyrilix.de.cyrilix

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.Config
import app.cyrilix.de.base.Shared
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.DepartmentsAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.DepartmentInfo
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.utils.helpers.QrCodeFactory
import app.cyrilix.de.base.widgets.SPLButton

/**
 * Tile background colors as hex strings, one per department.
 */
private const val CUPS_COLOR = "#007AFF"
private const val FUNRUN_COLOR = "#7483a9"
private const val ONSTREET_COLOR = "#cc3333"
private const val SPORTS_COLOR = "#417876"
private const val CALORIE_COLOR = "#f15bb5"

class SP0011FR : FragmentBase(), DepartmentsAdapter.IDepartmentAdapterListener {
    private lateinit var rootView: View
    private var canLoadMore = false
    private var presenter: SP0011VP? = null
    /**
     * Tiles in display order, read by the adapter by reference.
     */
    private val list: MutableList<Any> = ArrayList()
    private var adapter: DepartmentsAdapter? = null
    private var lastDate = 0.0

    // Registered up front: registering after the fragment is started throws
    private val requests = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK is handled; the scanned text is null when the intent, its extras or
            // the key is missing.
            val barcodeResult = result.data?.extras?.getString("barcode_scanning_result")
            QrCodeFactory.checkQrData(requireContext(), barcodeResult)
        }
    }

    //#################### Overrides
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.sp0011_fr, container, false)

        if (null == presenter) presenter = SP0011VP(requireContext(), SP0011VPDelegateImpl())

        initComponents()

        return rootView
    }

    //#################### Methods
    private fun initComponents() {
        // Each call creates a fresh adapter, so on refresh the rebuilt list is announced to a new
        // adapter rather than the old one.
        adapter = DepartmentsAdapter(requireContext(), list, this)
        rootView.findViewById<RecyclerView>(R.id.sp0011_rv).adapter = adapter

        if (Config.Features.isEnabledONStreet) {
            rootView.findViewById<SPLButton>(R.id.scan_btn).visibility = View.VISIBLE
        }

        // Listeners are set again on every call, replacing the earlier ones.
        initListeners()

        // Department action ids: 2 on street, 3 cups, 4 sports, 5 fun run, 6 calorie
        list.clear()
        list.add(DepartmentInfo(2, "ON STREET", "Become a legend", ONSTREET_COLOR))
        list.add(DepartmentInfo(3, "CUPS", "Tables and results", CUPS_COLOR))

        // With a human account the order is on street, cups, fun run, calorie, sports, putting
        // sports at position 4; otherwise only three tiles show and sports sits at position 2.
        if (Auth.isHuman){
            list.add(DepartmentInfo(5, "FUNRUN", "Run until new record", FUNRUN_COLOR))
            list.add(DepartmentInfo(6, "CALORIE", "Your Health, Your Greatest Asset", CALORIE_COLOR))
        }
        list.add(DepartmentInfo(4, "SPORTS", "Rules and records", SPORTS_COLOR))

        // Announces every tile as inserted from position 0, e.g. five tiles give positions 0 to 4.
        adapter?.notifyItemRangeInserted(0, list.size)
    }

    private fun initListeners() {
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener {
            refreshNotifications()
        }
        rootView.findViewById<SPLButton>(R.id.scan_btn).setOnClickListener {
            Tools.scanBarcode(requireContext(), requests)
        }
    }

    private fun refreshNotifications() {
        // Clearing here and again in initComponents means a refresh never duplicates tiles.
        list.clear()

        lastDate = 0.0

        canLoadMore = false

        adapter?.hideProgress()

        fetchCups()
    }

    private fun fetchCups() {
        // The tiles are built locally, so a refresh rebuilds them and stops the spinner.
        initComponents()
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
    }

    private fun loadOnStreet() {
        // Sports chosen earlier are cached in Auth, so the on-street page opens without a request;
        // otherwise the presenter's answer reaches personSports, which chooses between the page
        // and the intro.
        if (Auth.personHasSelectedSports) {
            FragmentLoader.OS.loadOnStreetPage(requireContext())
            return
        }

        showLoading()

        presenter?.getPersonSports()
    }

    override fun onDepartmentClick(department: DepartmentInfo, position: Int) {
        // Each branch needs a Context, so a tap that lands after the fragment is detached does
        // nothing.
        when (department.action) {
            2 -> if (context != null) loadOnStreet()
            3 -> context?.let { FragmentLoader.CP.loadCupsPage(it) }
            4 -> {
                // A sports list cached in Shared by an earlier getSportsSuccess skips the request;
                // an empty cache, including an empty earlier reply, fetches again.
                if (Shared.sportsList.isNotEmpty()) {
                    context?.let { FragmentLoader.SP.loadSportsPage(it) }
                } else {
                    showLoading(getString(R.string.PleaseWait))
                    presenter?.getSports()
                }
            }
            5 -> context?.let { FragmentLoader.HL.loadFunRun(it) }
            6 -> context?.let { FragmentLoader.HL.loadCalorie(it) }
        }
    }

    //#################### Delegate Implementation
    inner class SP0011VPDelegateImpl : SP0011VPDelegate {
        override fun personSports(sports: List<OSSportInfo>) {
            // A non-empty answer is cached in Auth so later taps go straight to the on-street
            // page; an empty answer caches nothing and opens the intro instead.
            if (sports.isNotEmpty()) {
                Auth.personHasSelectedSports = true
                Auth.personSelectedSports = sports.toMutableList()
                context?.let { FragmentLoader.OS.loadOnStreetPage(it) }
            } else {
                context?.let { FragmentLoader.OS.loadOnStreetIntro(it) }
            }
        }

        override fun getSportsSuccess(sports: List<OSSportInfo>) {
            // Cached so that later taps on the sports tile open the page without a request.
            Shared.sportsList = sports
            context?.let { FragmentLoader.SP.loadSportsPage(it) }
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0011FR.showMessage(text, title, messageType)
        }

        override fun hideLoading() {
            // Stops the pull-to-refresh spinner and the adapter's progress item before hiding the
            // base fragment's loading indicator.
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            adapter?.hideProgress()
            this@SP0011FR.hideLoading()
        }
    }
}
