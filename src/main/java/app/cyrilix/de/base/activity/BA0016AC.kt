/*
 * A map-based place picker: the user pans a Google map or searches by text, and the screen hands
 * back the camera's center point, its reverse-geocoded address and a place id through setResult
 * before finishing. onCreate builds the presenter, then wires views, the one-shot location
 * service, the async map and the listeners, in that order. Each camera stop updates
 * mCurrentLocation and the address, and the mapMovedByUser flag tells programmatic moves from user
 * pans so a chosen place id survives them. Typed searches are debounced and tagged with
 * currentSearchId so the delegate can drop stale replies. A point with no place id must first be
 * named in a dialog and saved through the presenter before the result is set.
 */
package app.cyrilix.de.base.activity

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.LocationSearchResultAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.PlaceType
import app.cyrilix.de.base.model.LocationSearchResultInfo
import app.cyrilix.de.base.presenters.BA0016VP
import app.cyrilix.de.base.presenters.BA0016VPDelegate
import app.cyrilix.de.base.utils.helpers.PermissionHelper
import app.cyrilix.de.base.utils.helpers.PermissionRequestCallback
import app.cyrilix.de.base.view.extension.personnameValidChars
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLEditText
import app.cyrilix.de.base.widgets.SPLTextView
import app.cyrilix.de.cyrilix.SP0015AC

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng

import java.util.ArrayList
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Implements the camera-idle listener to track the map's center, and the search adapter's click
 * listener to jump to a chosen result.
 */
class BA0016AC : ActivityBase(), GoogleMap.OnCameraIdleListener,
    LocationSearchResultAdapter.OnItemClickListener {

    lateinit var mapView: MapView
    lateinit var btnSelectLocation: Button
    lateinit var btnFindUserCurrentLocation: ImageButton
    lateinit var btnZoomIn: ImageButton
    lateinit var btnZoomOut: ImageButton
    /**
     * Location client objects are all built in initLocationService; they stay null before it runs,
     * so their users go through safe calls.
     */
    private var mSettingsClient: SettingsClient? = null
    private var mLocationRequest: LocationRequest? = null
    private var mLocationCallback: LocationCallback? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mLocationSettingsRequest: LocationSettingsRequest? = null
    /**
     * Requested update interval of 10 s, with updates accepted as often as every 5 s; the callback
     * stops updates after the first fix anyway.
     */
    private val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 10000
    private val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS: Long = 5000
    private var googleMap: GoogleMap? = null
    /**
     * Device fix from the first location callback; while it is null, showUserLocation starts the
     * permission and settings flow instead of moving the camera.
     */
    private var mUserLocation: Location? = null
    /**
     * Camera target, set in onCameraIdle; it stays null until the first idle event, so the zoom
     * buttons do nothing before then.
     */
    private var mCurrentLocation: Location? = null
    /**
     * Synced from the camera on every idle and zoom press, and sent to the presenter with a new
     * location.
     */
    private var zoomLevel = 10f

    /**
     * Raised by one for each search; presenterSearchSuccess drops replies carrying any other id.
     */
    var currentSearchId: Int = 0

    //For searching
    internal var locationSearchList: MutableList<Any> = ArrayList()
    /**
     * Shows locationSearchList, which is cleared in searchLocation and filled in
     * presenterSearchSuccess, each time followed by notifyDataSetChanged.
     */
    internal lateinit var locationSearchAdapter: LocationSearchResultAdapter

    /**
     * Last reverse-geocoded address; a failed or empty lookup leaves it at its previous value, or
     * null if none has succeeded yet.
     */
    private var address: Address? = null
    /**
     * 0 means no known place; set from a clicked search result and reset to 0 when the user pans
     * the map.
     */
    private var selectedPlaceId = 0

    /**
     * Cleared by moveMapCamera, so the idle event after a programmatic move keeps selectedPlaceId
     * and sets this back to true.
     */
    private var mapMovedByUser: Boolean = true

    private var isLoading = false

    internal var presenter: BA0016VP? = null

    /**
     * lateinit because the watcher must refer to itself to detach and reattach around its own
     * setText.
     */
    internal lateinit var tw: TextWatcher

    /**
     * Always lowercase, so writing it back in onTextChanged also lowercases what the user sees.
     */
    val searchText: String
        get() = findViewById<EditText>(R.id.et_search).text.toString().lowercase()

    /*-- OVERRIDE FUNCTIONS --*/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before initComponents, which looks up views from this layout.
        setContentView(R.layout.ba0016_ac)

        // Presenter callbacks come back through the inner delegate, which forwards them to this
        // activity.
        presenter = BA0016VP(this, BA0016VPDelegateImpl())
        initComponents()

        // MapView needs each activity lifecycle event forwarded; the overrides further down do the
        // same for the other events.
        mapView.onCreate(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001: result of the location settings resolution dialog
        if (requestCode == 1001) {
            // Settings now meet the request, so start the one-shot update; a cancelled dialog
            // leaves the screen without a device fix.
            if (resultCode == Activity.RESULT_OK) {
                getLocationUpdate()
            }
        }
    }

    /*-- FUNCTIONS --*/

    private fun initComponents() {
        // Views come first because the later steps use the lateinit views; initLocationService
        // already calls showUserLocation, which can start the permission request.
        initViews()
        initLocationService()
        getMap()
        initListeners()
    }

    private fun initViews() {
        mapView = findViewById(R.id.activity_0016_map_view)
        btnSelectLocation = findViewById(R.id.btn_select_location)
        btnFindUserCurrentLocation = findViewById(R.id.btn_find_user_current_location)
        btnZoomIn = findViewById(R.id.btn_zoom_in)
        btnZoomOut = findViewById(R.id.btn_zoom_out)
        // Passing this makes taps on results land in onItemClick.
        locationSearchAdapter = LocationSearchResultAdapter(
            applicationContext,
            locationSearchList,
            this
        )

        val layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.rv_search).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_search).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.rv_search).adapter = locationSearchAdapter
    }

    private fun initListeners() {
        findViewById<SPLButton>(R.id.ba0016_btn_back).setOnClickListener {
            // While results are shown, back only closes them; a second press finishes the
            // activity.
            if (findViewById<RecyclerView>(R.id.rv_search).visibility == View.VISIBLE) {
                hideSearchResult()
            } else {
                finish()
            }
        }
        btnSelectLocation.setOnClickListener { selectLocation() }
        btnFindUserCurrentLocation.setOnClickListener { showUserLocation() }

        btnZoomIn.setOnClickListener { changeMapZoom(true) }
        btnZoomOut.setOnClickListener { changeMapZoom(false) }
        // Filters input as it is typed and runs a search once typing pauses for 800 ms.
        tw = object : TextWatcher {
            private var timer = Timer()

            private val DELAY: Long = 800 // Milliseconds

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                Log.d("fff", s.toString())
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Log.d("fff", s.toString())
                // Detaching first stops the setText below from calling onTextChanged again and
                // recursing.
                findViewById<EditText>(R.id.et_search).removeTextChangedListener(tw)
                findViewById<EditText>(R.id.et_search).setText(searchText.personnameValidChars())
                val length = searchText.length
                // setText moves the cursor, so put it back at the end of the filtered text.
                findViewById<EditText>(R.id.et_search).setSelection(length)
                findViewById<EditText>(R.id.et_search).addTextChangedListener(tw)
            }

            override fun afterTextChanged(s: Editable) {
                // Queries need at least 2 characters; each qualifying edit cancels the pending
                // timer and schedules anew, so typing "par" quickly gives one search 800 ms after
                // the last key. A cancelled Timer cannot schedule again, hence a new one.
                if (searchText.isNotEmpty() && searchText.length >= 2) {
                    timer.cancel()
                    timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            // TimerTask runs on the timer's background thread; the search touches
                            // views, so it is moved to the UI thread.
                            runOnUiThread {
                                searchLocation()
                            }
                        }
                    }, DELAY)
                }
            }
        }
        findViewById<EditText>(R.id.et_search).addTextChangedListener(tw)
    }

    private fun changeMapZoom(zoomIn: Boolean) {
        // Needs both the map and a camera target; the zoom is applied around the current center.
        if (googleMap == null || mCurrentLocation == null) {
            return
        }
        googleMap?.let {
            // Starts from the live camera zoom so pinch gestures count; e.g. 12.6 plus 1 is 13.6,
            // passed as 13, while 12.6 minus 1 gives 11.
            zoomLevel = it.cameraPosition.zoom
        }
        if (zoomIn) {
            zoomLevel += 1f
        } else {
            zoomLevel -= 1f
        }
        mCurrentLocation?.let {
            moveMapCamera(
                it.latitude,
                it.longitude,
                zoomLevel.toInt(),
                true
            )
        }
    }

    private fun getMap() {
        // googleMap stays null until this callback runs, which is why all other uses go through
        // safe calls.
        mapView.getMapAsync { googleMap ->
            this.googleMap = googleMap
            googleMap.setOnCameraIdleListener(this)
            this.googleMap?.uiSettings?.isZoomControlsEnabled = false
            this.googleMap?.uiSettings?.isMyLocationButtonEnabled = false
        }
    }

    /**
     * A pan by the user clears any chosen place; an idle caused by moveMapCamera only restores the
     * flag.
     */
    override fun onCameraIdle() {
        if (mapMovedByUser) {
            selectedPlaceId = 0
        } else {
            mapMovedByUser = true
        }
        googleMap?.let {
            zoomLevel = it.cameraPosition.zoom
        }
        val location = Location("")
        // Camera target becomes the location returned by finalizeSelectedLocation and sent with a
        // new place.
        location.latitude = googleMap!!.cameraPosition.target.latitude
        location.longitude = googleMap!!.cameraPosition.target.longitude
        mCurrentLocation = location

        var addresses: List<Address> = ArrayList()
        // Asks for at most one address; a thrown exception, including the one from !! on a null
        // result, leaves the list empty and address unchanged.
        try {
            val geocoder = Geocoder(this, Locale.getDefault())
            addresses = geocoder.getFromLocation(
                mCurrentLocation!!.latitude,
                mCurrentLocation!!.longitude,
                1
            )!!
        } catch (ex: Exception) {
            Log.i("!!!", "address : Could not fetch the address!!")
        }
        if (addresses.isNotEmpty()) {
            address = addresses[0]
            Log.i("!!!", "address : " + address!!.getAddressLine(0))
        } else {
            Log.i("!!!", "null")
        }
    }

    /**
     * Sets up a one-shot high-accuracy fix: the callback keeps the fix, removes itself, hides the
     * loading view and centers the map on it.
     */
    private fun initLocationService() {

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(baseContext)
        mSettingsClient = LocationServices.getSettingsClient(baseContext)
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                mUserLocation = locationResult.lastLocation
                stopLocationUpdate()
                hideLoading()
                showUserLocation()
            }
        }
        mLocationRequest = LocationRequest()
        mLocationRequest?.interval = UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest?.fastestInterval = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest?.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(mLocationRequest!!)
        mLocationSettingsRequest = builder.build()
        // No fix exists yet, so this begins the permission check as the screen opens.
        showUserLocation()
    }

    private fun stopLocationUpdate() {
        // Runs after the first fix and in onDestroy so updates do not outlive the screen.
        mLocationCallback?.let { it1 ->
            mFusedLocationClient?.removeLocationUpdates(it1)
                ?.addOnCompleteListener { }
        }
    }

    /**
     * Without a fix the chain is permission, settings check, updates, callback, then back here;
     * later taps re-center on that first cached fix at zoom 10.
     */
    private fun showUserLocation() {
        if (mUserLocation == null) {
            checkPermissions()
        } else {
            moveMapCamera(
                mUserLocation!!.latitude,
                mUserLocation!!.longitude,
                10,
                true
            )
        }
    }

    private fun checkPermissions() {
        PermissionHelper.requestLocationPermissions(
            this,
            object : PermissionRequestCallback {
                override fun onGrant() {
                    // The map's my-location layer may only be enabled once permission is held.
                    googleMap?.isMyLocationEnabled = true
                    checkLocationSettings()
                }

                override fun onDenied() {
                    showMessage("Permission Denied", "", MessageType.Error)
                }
            }
        )
    }

    /**
     * Success starts updates; a resolvable failure opens the system dialog with code 1001, handled
     * in onActivityResult; other status codes show a message or are ignored.
     */
    private fun checkLocationSettings() {
        mLocationSettingsRequest?.let {
            mSettingsClient?.checkLocationSettings(it)
                ?.addOnSuccessListener { getLocationUpdate() }
                ?.addOnFailureListener { e ->
                    when ((e as ApiException).statusCode) {
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED
                        -> try {
                            val rae = e as ResolvableApiException
                            rae.startResolutionForResult(this, 1001)
                        } catch (sie: IntentSender.SendIntentException) {
                            showMessage(getString(R.string.PendingIntentError))
                        }
                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE
                        -> showMessage(getString(R.string.LocationSettingChangeError))
                    }
                }
        }
    }

    /**
     * The loading view is hidden by the location callback. Updates come on the calling thread's
     * Looper; without one, no request is made.
     */
    private fun getLocationUpdate() {
        showLoading(getString(R.string.PleaseWait))
        mLocationRequest?.let {
            mLocationCallback?.let { callback ->
                Looper.myLooper()?.let { looper ->
                    mFusedLocationClient?.requestLocationUpdates(
                        it,
                        callback, looper
                    )
                }
            }
        }
    }

    private fun moveMapCamera(lat: Double, lng: Double, zoom: Int, animate: Boolean) {
        // Must be cleared before the move so the resulting onCameraIdle does not reset
        // selectedPlaceId.
        mapMovedByUser = false
        val latLng = LatLng(lat, lng)
        val cu = CameraUpdateFactory.newLatLngZoom(latLng, zoom.toFloat())
        if (animate) {
            googleMap?.animateCamera(cu)
        } else {
            googleMap?.moveCamera(cu)
        }
    }

    private fun selectLocation() {
        // A point without a place id must be named and saved first; a known place finishes right
        // away.
        if (selectedPlaceId == 0) {
            showInfoDialog()
        } else {
            finalizeSelectedLocation()
        }
    }

    /**
     * Address and Location are Parcelable extras; address may be null or from an earlier lookup,
     * and the place id is 0 when the dialog was skipped.
     */
    private fun finalizeSelectedLocation() {
        val intent = Intent(this@BA0016AC, SP0015AC::class.java)
        intent.putExtra(EXTRA_ADDRESS_KEY, address)
        intent.putExtra(EXTRA_LOCATION_KEY, mCurrentLocation)
        intent.putExtra(EXTRA_PLACE_ID_KEY, selectedPlaceId)
        setResult(Activity.RESULT_OK, intent)

        finish()
    }

    private fun showInfoDialog() {

        val (dialog, view) = showPopupDialog(R.layout.location_info_dialog_layout, null)

        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val placeTypes = PlaceTypesAdapter(PlaceType.getArray())
        view.findViewById<Spinner>(R.id.place_types_spinner).adapter = placeTypes

        // Skip finishes with selectedPlaceId, which is 0 here since this dialog only opens for
        // unnamed points.
        view.findViewById<SPLButton>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<SPLButton>(R.id.btn_skip).setOnClickListener {
            finalizeSelectedLocation()
        }
        view.findViewById<SPLButton>(R.id.btn_submit_location).setOnClickListener {
            val title = view.findViewById<SPLEditText>(R.id.location_title).text.toString()
            val isPrivate = view.findViewById<SwitchCompat>(R.id.is_private_switch).isChecked
            val selectedPlace = placeTypes.getItem(
                view.findViewById<Spinner>(R.id.place_types_spinner).selectedItemPosition
            )

            // A title is required; an empty one shows a toast and keeps the dialog open.
            if (title.isNotEmpty()) {
                dialog.dismiss()
                addSearchLocation(title, isPrivate, selectedPlace)
            } else {
                Toast.makeText(
                    this,
                    this.getString(R.string.BA0016LocationDialogTitleWarn),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Needs mCurrentLocation from onCameraIdle; the outcome arrives in addLocationResult, which
     * finishes on success.
     */
    private fun addSearchLocation(locationTitle: String, isPrivate: Boolean, place: PlaceType) {
        showLoading()
        presenter?.addSearchLocation(
            locationTitle,
            selectedPlaceId,
            mCurrentLocation!!.latitude,
            mCurrentLocation!!.longitude,
            isPrivate,
            PlaceType.getDescription(place),
            place.value,
            zoomLevel
        )
    }

    /**
     * Hides the map while results show; e.g. currentSearchId 3 becomes 4, and a late reply tagged
     * 3 is then ignored.
     */
    private fun searchLocation() {
        mapView.visibility = View.INVISIBLE
        currentSearchId += 1
        locationSearchList.clear()
        locationSearchAdapter.notifyDataSetChanged()
        isLoading = true
        findViewById<RecyclerView>(R.id.rv_search).visibility = View.VISIBLE
        locationSearchAdapter.showProgress()
        presenter?.search(searchText, currentSearchId)
    }


    /*-- OVERRIDE FUNCTIONS --*/

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onStop() {
        // MapView is stopped before the activity's own stop handling.
        mapView.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // Location updates are removed before the map is destroyed.
        stopLocationUpdate()
        mapView.onDestroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    /**
     * moveMapCamera clears mapMovedByUser, so the idle after this jump keeps the stored placeId;
     * the result's zoom is truncated to an Int.
     */
    override fun onItemClick(obj: LocationSearchResultInfo) {
        this.selectedPlaceId = obj.placeId
        this.moveMapCamera(obj.latitude.toDouble(), obj.longitude.toDouble(), obj.mapZoom.toInt(), true)
        hideSearchResult()
    }

    /**
     * Reverses the visibility set in searchLocation.
     */
    private fun hideSearchResult() {
        findViewById<RecyclerView>(R.id.rv_search).visibility = View.GONE
        mapView.visibility = View.VISIBLE
    }

    /*-- INNER CLASSES --*/

    inner class PlaceTypesAdapter constructor(val types: List<PlaceType>) : BaseAdapter() {

        override fun getCount(): Int = types.count()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val root = LayoutInflater.from(this@BA0016AC).inflate(
                R.layout.place_type_item_layout,
                parent,
                false
            )
            root.findViewById<SPLTextView>(R.id.spinner_row_item_tv).text =
                PlaceType.getDescription(types[position])
            return root
        }

        override fun getItem(position: Int): PlaceType = types[position]

        override fun getItemId(position: Int): Long = 0
    }

    /**
     * Bridges presenter callbacks to the activity's own methods and state.
     */
    inner class BA0016VPDelegateImpl : BA0016VPDelegate {
        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@BA0016AC.showMessage(text, title, messageType)
        }

        /**
         * Results are appended only when the id matches the latest search and the list is not
         * empty; any other reply hides the results list.
         */
        override fun presenterSearchSuccess(searchId: Int, searchData: List<LocationSearchResultInfo>) {
            isLoading = false
            if (searchId == currentSearchId && searchData.isNotEmpty()) {
                runOnUiThread {
                    locationSearchAdapter.hideProgress()
                    locationSearchList.addAll(searchData)
                    locationSearchAdapter.notifyDataSetChanged()
                }
            } else {
                findViewById<RecyclerView>(R.id.rv_search).visibility = View.GONE
            }
        }

        /**
         * Only success finishes; on failure the screen stays open for another try.
         */
        override fun addLocationResult(success: Boolean) {
            if (success) {
                finalizeSelectedLocation()
            }
        }

        override fun hideLoading() {
            this@BA0016AC.hideLoading()
        }

    }

    /*-- COMPANION OBJECTS --*/

    companion object {
        /**
         * Extra keys for the result Intent built in finalizeSelectedLocation.
         */
        const val EXTRA_ADDRESS_KEY = "EXTRA_ADDRESS_KEY"
        const val EXTRA_LOCATION_KEY = "EXTRA_LOCATION_KEY"
        const val EXTRA_PLACE_ID_KEY = "EXTRA_PLACE_ID_KEY"
    }
}
