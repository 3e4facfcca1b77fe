/*
 * Fragment that shows one match: its date, time and sport name, plus a map marker at the match's
 * coordinates. getInstance stores the match. onCreateView inflates the layout, creates the
 * presenter once and calls initComponents, which starts the sport request and asks the MapView for
 * its map. The two results arrive independently: the map callback places the marker, while the
 * presenter's getSportSuccess, routed through the inner delegate, stores the sport and fills the
 * text views. The fragment forwards its own lifecycle events to the MapView.
 */
package app.cyrilix.de.onstreet.os0020

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.onstreet.OSMatchInfo
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.widgets.SPLTextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Match info Fragment
 */
class OS0020InfoFR : FragmentBase() {

    companion object {
        /**
         * Sets match directly on the new instance; match must be set this way before onCreateView,
         * because initComponents reads it.
         */
        fun getInstance(matchInfo: OSMatchInfo, isAdmin: Boolean): OS0020InfoFR {
            val fragment = OS0020InfoFR()
            fragment.match = matchInfo
            return fragment
        }
    }

    private lateinit var rootView: View
    /**
     * Survives view recreation, because onCreateView builds a presenter only while this is null.
     */
    private var presenter: OS0020InfoVP? = null
    private var googleMap: GoogleMap? = null
    private lateinit var match: OSMatchInfo
    /**
     * Assigned only in getSportSuccess, so processMatch must not run before that callback.
     */
    private lateinit var sport: OSSportInfo

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {


        // inflate layout
        rootView = inflater.inflate(R.layout.os0020_info_fr, container, false)

        // create presenter, if needed
        if (presenter == null) {

            val safePresenter = OS0020InfoVP(
                    requireContext(),
                    OS0020InfoVPDelegateImpl()
            )

            presenter = safePresenter
        }

        // initialize components
        initComponents()

        // create map
        val mapView = rootView.findViewById<MapView>(R.id.map_view)
        // MapView needs its lifecycle forwarded by hand: onCreate here, then onPause, onResume,
        // onLowMemory and onDestroy below.
        mapView?.onCreate(savedInstanceState)


        return rootView
    }

    override fun onPause() {
        super.onPause()

        val mapView = rootView.findViewById<MapView>(R.id.map_view)
        mapView?.onPause()
    }

    override fun onResume() {
        super.onResume()

        val mapView = rootView.findViewById<MapView>(R.id.map_view)
        mapView?.onResume()
    }

    override fun onLowMemory() {
        super.onLowMemory()

        val mapView = rootView.findViewById<MapView>(R.id.map_view)
        mapView?.onLowMemory()
    }

    /**
     * The map is destroyed before super.onDestroyView, while rootView still holds it.
     */
    override fun onDestroyView() {
        val mapView = rootView.findViewById<MapView>(R.id.map_view)
        mapView?.onDestroy()

        super.onDestroyView()
    }

    /**
     * initialize components
     */
    private fun initComponents() {
        // initialize listeners
        initListeners()

        // Loading is shown before the map is requested, so the content stays hidden until the
        // sport arrives, even if the map is ready first.
        fetchData()

        // Initialize map
        val mapView = rootView.findViewById<MapView>(R.id.map_view)
        mapView?.getMapAsync { googleMap ->
            this@OS0020InfoFR.googleMap = googleMap

            this@OS0020InfoFR.googleMap?.uiSettings?.isZoomControlsEnabled = false
            this@OS0020InfoFR.googleMap?.uiSettings?.isMyLocationButtonEnabled = false

            // Zoom 14 with no animation moves the camera straight to the match location as the map
            // first appears.
            addMarker(match.lat, match.lon, 14, false)
        }
    }

    /**
     * Get sport info from server
     */
    private fun fetchData() {
        // show loading
        showDataLoading()

        // get sport info
        presenter?.getSport(match.sportId)
    }

    /**
     * Process Match Info to Views
     */
    private fun processMatch() {

        hideDataLoading()

        // Datetime
        val serverDateTime = DateHelper.server.timeUTCToLocal(match.matchDateTime)
        rootView.findViewById<SPLTextView>(R.id.date_tv).text = DateHelper.server.toDateShortString(serverDateTime)
        rootView.findViewById<SPLTextView>(R.id.time_tv).text = DateHelper.server.toTimeShortString(serverDateTime)

        // Sport Name
        rootView.findViewById<SPLTextView>(R.id.sport_name_tv).text = sport.title
    }

    /**
     * While loading data, show loading view
     */
    private fun showDataLoading() {
        rootView.findViewById<ProgressBar>(R.id.content_pb).visibility = View.VISIBLE
        // GONE rather than INVISIBLE, so the content takes no space while the progress bar shows.
        rootView.findViewById<LinearLayout>(R.id.content_lyt).visibility = View.GONE
    }

    /**
     * When data are ready, hide loading view
     */
    private fun hideDataLoading() {
        rootView.findViewById<ProgressBar>(R.id.content_pb).visibility = View.GONE
        // Called from processMatch after the sport has arrived.
        rootView.findViewById<LinearLayout>(R.id.content_lyt).visibility = View.VISIBLE
    }

    /**
     * Function that add Marker onto Map
     */
    private fun addMarker(lat: Double, lng: Double, zoom: Int, animate: Boolean) {

        val latLng = LatLng(lat, lng)
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom.toFloat())
        // animate chooses animateCamera over moveCamera; if the map is not ready yet, googleMap is
        // null and all three map calls are skipped.
        if (animate)
            googleMap?.animateCamera(cameraUpdate)
        else
            googleMap?.moveCamera(cameraUpdate)

        googleMap?.addMarker(MarkerOptions().position(latLng))
    }

    /**
     * Initialize listeners
     */
    private fun initListeners() {
    }

    /**
     * Helper class as delegate for presenter
     */
    inner class OS0020InfoVPDelegateImpl : OS0020InfoVPDelegate {

        override fun getSportSuccess(osSportInto: OSSportInfo) {
            sport = osSportInto
            processMatch()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0020InfoFR.showMessage(text, title, messageType)
        }

        /**
         * Forwards to the fragment's own hideLoading, a different method from hideDataLoading,
         * which toggles this layout's progress bar.
         */
        override fun hideLoading() {
            this@OS0020InfoFR.hideLoading()
        }
    }
}
