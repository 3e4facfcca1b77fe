/*
 * Shows one stadium's city and country names and a map centred on its coordinates with a marker.
 * The StadiumInfo comes in through newInstance and is read in initComponents when the view is
 * built. The map is set up asynchronously, so setMapLocation runs only after getMapAsync hands
 * over a GoogleMap, and by then center already holds the stadium's position. The fragment forwards
 * its lifecycle calls to the MapView. Its presenter gets a delegate that passes hideLoading and
 * showMessage back to the fragment's base class.
 */
package app.cyrilix.de.cups.sp0024

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.StadiumInfo
import app.cyrilix.de.base.widgets.SPLTextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions

class SP0024InfoFR : FragmentBase() {


    /**
     * Built only when null, so when the fragment builds its view again the existing presenter is
     * reused.
     */
    private var presenter: SP0024InfoVP? = null

    private lateinit var rootView: View

    companion object {
        @JvmStatic
        fun newInstance(stadium: StadiumInfo): SP0024InfoFR {
            val fragment = SP0024InfoFR()
            // stadium is held only in this field, so it must be set here before onCreateView runs,
            // because initComponents reads it.
            fragment.stadium = stadium
            return fragment
        }
    }

    private lateinit var stadium: StadiumInfo
    private lateinit var mMap: GoogleMap
    /**
     * Holds this placeholder until initComponents replaces it with the stadium's coordinates,
     * which happens before the map callback can read it.
     */
    private var center: LatLng = LatLng(0.0, 0.0)
    private val mine: LatLngBounds = LatLngBounds(
        LatLng(-30.0, 150.0),  /*southwest*/
        LatLng(30.0, -150.0) /*northeast*/
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        if (presenter === null) {
            presenter = SP0024InfoVP(this, SP0024InfoVPDelegateImpl())
        }

        rootView = inflater.inflate(R.layout.cups_stadium_info_fr, container, false)

        initComponents()
        return rootView
    }

    private fun initComponents() {
        // Load Info
        rootView.findViewById<SPLTextView>(R.id.frstadium_info_city_name).text = stadium.cityName
        rootView.findViewById<SPLTextView>(R.id.frstadium_info_country_name).text = stadium.countryName
        center = LatLng(stadium.latitude, stadium.longitude)

        // Load Location
        val mapView = rootView.findViewById<MapView>(R.id.mapView)
        // Passing null gives the MapView no saved state to restore, so it starts fresh each time
        // the view is built.
        mapView.onCreate(null)
        // Configures the map once it is ready to be used.
        mapView.getMapAsync { map ->
            MapsInitializer.initialize(requireContext())
            mMap = map

            // All gestures are turned off first and zoom is then turned back on, which leaves zoom
            // as the only gesture; swapping these two lines would disable zoom as well.
            mMap.uiSettings.setAllGesturesEnabled(false)
            mMap.uiSettings.isZoomGesturesEnabled = true

            setMapLocation(map)
        }
    }

    private fun setMapLocation(map: GoogleMap) {
        // Move the camera to the stadium and mark it.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 14f))

        map.addMarker(MarkerOptions().position(center))

        map.mapType = GoogleMap.MAP_TYPE_NORMAL

        // Map clicks are ignored.
        map.setOnMapClickListener { latLng ->
        }
    }


    /**
     * MapView does not follow the fragment lifecycle by itself. onStart, onResume, onPause, onStop,
     * onDestroy and onLowMemory are forwarded so it starts and stops rendering and releases its resources.
     */
    override fun onStart() {
        super.onStart()
        rootView.findViewById<MapView>(R.id.mapView).onStart()
    }

    override fun onResume() {
        super.onResume()
        rootView.findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        rootView.findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onStop() {
        super.onStop()
        rootView.findViewById<MapView>(R.id.mapView).onStop()
    }

    override fun onDestroyView() {
        // The MapView is destroyed before the base class handles the view's destruction.
        rootView.findViewById<MapView>(R.id.mapView).onDestroy()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        rootView.findViewById<MapView>(R.id.mapView).onLowMemory()
    }


    // ######################
    // ### Presenter part ###
    // ######################
    inner class SP0024InfoVPDelegateImpl : SP0024InfoVPDelegate {
        /**
         * Routes the presenter's hideLoading to the fragment's FragmentBase implementation;
         * showMessage below does the same for messages.
         */
        override fun hideLoading() {
            this@SP0024InfoFR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0024InfoFR.showMessage(text, title, messageType)
        }
    }
}
