/*
 * Drives a wizard page where the user picks a location on a Google map and accepts terms before
 * the wizard moves on. onCreateView inflates the layout, and initComponents then sets the texts,
 * builds the location request, asks for the map, prepares the terms sheet and wires the buttons.
 * When the map is ready, showUserLocation starts a chain: checkPermissions, then
 * checkLocationSettings, then getLocationUpdate, whose callback stores the first fix, stops
 * updates and animates the camera to it. Each time the camera stops, its centre becomes
 * mCurrentLocation, and loadNextPage submits that as latitude and longitude. The fragment forwards
 * its lifecycle calls to the MapView.
 */
package app.cyrilix.de.onstreet

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.ActivityBase
import app.cyrilix.de.base.activity.WizardFragment
import app.cyrilix.de.base.enums.EnumTermsLinks
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.SportWizardType
import app.cyrilix.de.base.utils.helpers.BottomSheetHelper
import app.cyrilix.de.base.utils.helpers.PermissionHelper
import app.cyrilix.de.base.utils.helpers.PermissionRequestCallback
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLTextView
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.imageview.ShapeableImageView
import java.io.IOException
import java.util.Locale

/**
 * Acts as the map's camera-idle listener, which getMap registers, so the picked location follows
 * wherever the user pans the map.
 */
class OS0011FR : WizardFragment(), GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnCameraIdleListener {

    val ZOOM_CONTROL_ID = 0x01
    val MY_LOCATION_CONTROL_ID = 0x02

    /**
     * Assigned in setupTermsBottomSheet during onCreateView, and read by onBackPressed, showTerms
     * and hideTerms, so none of those may run before the view exists.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    private var googleMap: GoogleMap? = null

    /**
     * Holds the device fix from the location callback and is used only to centre the camera; while
     * it is null, showUserLocation restarts the permission chain.
     */
    private var mUserLocation: Location? = null
    /**
     * Holds the camera centre from the last idle event, and is both the value submitted and the
     * centre used by the zoom buttons; it is null until the camera first settles, so isFormValid
     * fails until then.
     */
    private var mCurrentLocation: Location? = null

    /**
     * All of these location objects are built in initLocationService and reused by the permission,
     * settings and update steps.
     */
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mSettingsClient: SettingsClient? = null
    private var mLocationSettingsRequest: LocationSettingsRequest? = null
    private var mLocationRequest: LocationRequest? = null
    private var mLocationCallback: LocationCallback? = null
    /**
     * These intervals shape updates only while the app waits for a fix, because the callback stops
     * updates after the first non-null result.
     */
    private val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 10000
    private val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS: Long = 5000

    /**
     * Filled by fetchLocationAddress with the first geocoder result for the camera centre.
     */
    private var address: Address? =  null

    override fun onCameraMoveStarted(reason: Int) {

    }
    /**
     * Copies the camera target into a fresh Location each time the camera stops, so panning
     * changes the submitted point but never the stored device fix.
     */
    override fun onCameraIdle() {
        val tempCurrentLocation = Location("")
        tempCurrentLocation.latitude = googleMap?.getCameraPosition()?.target?.latitude!!
        tempCurrentLocation.longitude = googleMap?.getCameraPosition()?.target?.longitude!!
        mCurrentLocation = tempCurrentLocation
    }

    override fun onPause() {
        super.onPause()
        rootView.findViewById<MapView>(R.id.map_view)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        rootView.findViewById<MapView>(R.id.map_view)?.onResume()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        rootView.findViewById<MapView>(R.id.map_view)?.onLowMemory()
    }

    override fun onStart() {
        super.onStart()
        rootView.findViewById<MapView>(R.id.map_view)?.onStart()
    }

    override fun onStop() {
        super.onStop()
        rootView.findViewById<MapView>(R.id.map_view)?.onStop()
    }

    /**
     * The MapView is destroyed before super.onDestroyView, while rootView can still be used to
     * look it up.
     */
    override fun onDestroyView() {
        rootView.findViewById<MapView>(R.id.map_view)?.onDestroy()
        super.onDestroyView()
    }

    /**
     * Removing the callback here keeps location results from reaching a fragment that is no longer
     * attached.
     */
    override fun onDetach() {
        stopLocationUpdate()
        super.onDetach()
    }

    /**
     * A back press first closes an expanded terms sheet and returns false, so the parent stays
     * open; with the sheet in any other state it returns true.
     */
    override fun onBackPressed(): Boolean {
        var shouldCloseParent = true

        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            shouldCloseParent = false
            hideTerms()
        }
        return shouldCloseParent
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // rootView must be set before initComponents, because every init step looks up its views
        // through it.
        rootView = inflater.inflate(R.layout.os0011_fr, container, false)
        initComponents()

        // Shows exactly one of the two picker overlays, chosen by Auth.isHuman.
        if (Auth.isHuman){
            rootView.findViewById<RelativeLayout>(R.id.personal_location_picker)?.visibility = View.VISIBLE
            rootView.findViewById<ShapeableImageView>(R.id.organization_location_picker)?.visibility = View.GONE
        }
        else{
            rootView.findViewById<RelativeLayout>(R.id.personal_location_picker)?.visibility = View.GONE
            rootView.findViewById<ShapeableImageView>(R.id.organization_location_picker)?.visibility = View.VISIBLE
        }

        // Passes the saved state to the MapView, as its lifecycle forwarding requires.
        rootView.findViewById<MapView>(R.id.map_view)?.onCreate(savedInstanceState)

        return rootView
    }

    /**
     * Code 1001 matches the resolution dialog started in checkLocationSettings. On RESULT_OK,
     * updates are requested; any other result is ignored, and the user can retry with the
     * my-location button, which reruns the permission chain.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            1001 -> when (resultCode) {
                Activity.RESULT_OK -> getLocationUpdate()
            }
        }
    }

    /**
     * Valid only when the terms box is checked and the camera has settled at least once. An
     * unchecked box shows the warning layout; a checked box with no location returns false without
     * a warning.
     */
    override fun isFormValid(): Boolean {
        var valid = false
        if (rootView.findViewById<MaterialCheckBox>(R.id.terms_checkbox)?.isChecked == true)
        {
            if (mCurrentLocation != null) valid = true
        }
        else{
            rootView.findViewById<LinearLayout>(R.id.os0011_terms_warn_lyt)?.visibility = View.VISIBLE
        }
        return valid
    }

    override fun loadFormValues() {
        TODO("Not yet implemented")
    }

    /**
     * The coordinates are stored before the base class advances, so the next page can read them;
     * the validation flag is passed through unchanged.
     */
    override fun loadNextPage(validation: Boolean) {
        if (!isFormValid()) return
        setValue("latitude", mCurrentLocation!!.latitude)
        setValue("longitude", mCurrentLocation!!.longitude)
        super.loadNextPage(validation)
    }

    /**
     * initLocationService runs before getMap because the map-ready callback can reach
     * checkLocationSettings, which needs mLocationSettingsRequest and mSettingsClient.
     */
    private fun initComponents() {
        initViews()
        initLocationService()
        getMap()
        setupTermsBottomSheet()
        initListeners()
    }

    /**
     * The wizard type picks the title, subtitle and button text; any other type keeps the texts
     * from the layout.
     */
    private fun initViews() {
        val wizardType = this.wizardType
        when (wizardType) {
            SportWizardType.MATCH -> {
                rootView.findViewById<SPLTextView>(R.id.page_title).text = this.getString(R.string.OS0011MatchTitle)
                rootView.findViewById<SPLTextView>(R.id.page_description).text = this.getString(R.string.OS0011MatchSubTitle)
                rootView.findViewById<SPLButton>(R.id.next_btn).text = this.getString(R.string.OS0011CreateMatchBtnTxt)

            }
            SportWizardType.TEAM -> {
                rootView.findViewById<SPLTextView>(R.id.page_title).text = this.getString(R.string.OS0011TeamTitle)
                rootView.findViewById<SPLTextView>(R.id.page_description).text = this.getString(R.string.OS0011TeamSubTitle)
                rootView.findViewById<SPLButton>(R.id.next_btn).text = this.getString(R.string.OS0011CreateTeamBtnTxt)

            }
            SportWizardType.CUP -> {
                rootView.findViewById<SPLTextView>(R.id.page_title).text = this.getString(R.string.OS0011CupTitle)
                rootView.findViewById<SPLTextView>(R.id.page_description).text = this.getString(R.string.OS0011CupSubTitle)
                rootView.findViewById<SPLButton>(R.id.next_btn).text = this.getString(R.string.OS0011CreateCupBtnTxt)

            }
            else -> {}
        }
    }

    private fun initListeners() {
        rootView.findViewById<SPLTextView>(R.id.terms_tv).setOnClickListener {
            showTerms()
        }

        rootView.findViewById<SPLButton>(R.id.next_btn)?.setOnClickListener {
            loadNextPage()
        }

        rootView.findViewById<SPLButton>(R.id.os0011_btn_back)?.setOnClickListener {
            loadPreviousPage()
        }

        // Moves to the stored fix, or restarts the permission and settings chain when no fix
        // exists yet.
        rootView.findViewById<ImageButton>(R.id.my_location_btn).setOnClickListener {
            showUserLocation()
        }

        rootView.findViewById<ImageButton>(R.id.zoom_in_btn).setOnClickListener {
            changeMapZoom(true)
        }

        rootView.findViewById<ImageButton>(R.id.zoom_out_btn).setOnClickListener {
            changeMapZoom(false)
        }

    }

    private fun initLocationService(){
        // Both clients are created from the activity's base context.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity().baseContext)
        mSettingsClient = LocationServices.getSettingsClient(requireActivity().baseContext)
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // location is received
                if (locationResult.lastLocation != null){
                    mUserLocation = locationResult.lastLocation
                    stopLocationUpdate()
                    showUserLocation()
                }
            }
        }
        // Create the location request to start receiving updates
        mLocationRequest = LocationRequest()
        mLocationRequest?.interval = UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest?.fastestInterval = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest?.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        // Create LocationSettingsRequest object using location request
        val builder = LocationSettingsRequest.Builder()
        mLocationRequest?.let {
            builder.addLocationRequest(it)
        }
        mLocationSettingsRequest = builder.build()

    }

    private fun setupTermsBottomSheet(){
        val bottomSheet = rootView.findViewById<LinearLayout>(R.id.terms_bottom_sheet)
        val sheetHelper = BottomSheetHelper(bottomSheet)
        // BottomSheetHelper sets up the sheet's behaviour together with the dim background view.
        bottomSheetBehavior = sheetHelper.setupBottomSheet(rootView.findViewById(R.id.dim_background))

        // A plain WebViewClient keeps link navigation inside the WebView, and the overview and
        // wide-viewport settings fit the page to the sheet's width.
        bottomSheet.findViewById<WebView>(R.id.terms_web_view).webViewClient = WebViewClient()
        bottomSheet.findViewById<WebView>(R.id.terms_web_view).settings.loadWithOverviewMode = true
        bottomSheet.findViewById<WebView>(R.id.terms_web_view).settings.useWideViewPort = true


        val wizardType = this.wizardType
        // Loads the terms page that matches the wizard type; any other type loads nothing.
        when (wizardType) {
            SportWizardType.MATCH -> {
                bottomSheet.findViewById<WebView>(R.id.terms_web_view).loadUrl(EnumTermsLinks.OSCreateMatch.value)
            }
            SportWizardType.TEAM -> {
                bottomSheet.findViewById<WebView>(R.id.terms_web_view).loadUrl(EnumTermsLinks.OSCreateTeam.value)
            }
            SportWizardType.CUP -> {
                bottomSheet.findViewById<WebView>(R.id.terms_web_view).loadUrl(EnumTermsLinks.OSCreateCup.value)
            }
            else -> {}
        }

        bottomSheet.findViewById<SPLButton>(R.id.hide_sheet_btn).setOnClickListener {
            hideTerms()
        }
    }

    private fun showTerms() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun hideTerms() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun getMap() {
        // Once the map is ready, this stores it, listens for camera idle, hides the map's own zoom
        // and my-location buttons in favour of the layout's buttons, and starts the location
        // chain.
        rootView.findViewById<MapView>(R.id.map_view)?.getMapAsync { map ->
            googleMap = map as GoogleMap
            map.setOnCameraIdleListener(this)
            googleMap?.uiSettings?.isZoomControlsEnabled = false
            googleMap?.uiSettings?.isMyLocationButtonEnabled = false

            showUserLocation()
        }
    }
    /**
     * On grant, this shows the my-location layer and moves on to the settings check; on denial, it
     * shows an error message and stops the chain.
     */
    private fun checkPermissions() {
        val permissionCallback = object : PermissionRequestCallback {
            @SuppressLint("MissingPermission")
            override fun onGrant() {
                googleMap?.isMyLocationEnabled = true
                checkLocationSettings()
            }

            override fun onDenied() {
                showMessage("Permission Denied", "", MessageType.Error)
            }
        }
        PermissionHelper.requestLocationPermissions(requireActivity() as ActivityBase, permissionCallback )
    }

    /**
     * Success requests updates. RESOLUTION_REQUIRED opens the system dialog with code 1001, whose
     * result arrives in onActivityResult. SETTINGS_CHANGE_UNAVAILABLE shows a message, and other
     * status codes are ignored.
     */
    private fun checkLocationSettings(){
        mLocationSettingsRequest?.let {
            mSettingsClient?.checkLocationSettings(it)
                ?.addOnSuccessListener {
                    getLocationUpdate()
                }
                ?.addOnFailureListener { e: Exception ->
                    when ((e as ApiException).statusCode) {
                        CommonStatusCodes.RESOLUTION_REQUIRED ->
                            // Location settings are not satisfied, but this can be fixed
                            // by showing the user a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                val rae = e as ResolvableApiException
                                activity?.let { it1 -> rae.startResolutionForResult(it1, 1001) }
                            } catch (sie: IntentSender.SendIntentException) {
                                showMessage(getString(R.string.PendingIntentError))
                            }
                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                            showMessage(getString(R.string.LocationSettingChangeError))
                        }
                    }
                }
        }
    }
    /**
     * Updates are delivered on the calling thread's looper; if that thread has no looper, nothing
     * is requested.
     */
    @SuppressLint("MissingPermission")
    private fun getLocationUpdate() {
        mLocationRequest?.let { locationRequest ->
            mLocationCallback?.let { callback ->
                Looper.myLooper()?.let { looper ->
                    mFusedLocationClient?.requestLocationUpdates(locationRequest, callback, looper)
                }
            }
        }
    }
    /**
     * Unregisters the shared callback; it is called both from the first fix and from onDetach.
     */
    private fun stopLocationUpdate() {
        mLocationCallback?.also {
            mFusedLocationClient?.removeLocationUpdates(it)?.addOnCompleteListener { task ->
                // location updates stopped
            }
        }
    }
    @SuppressLint("MissingPermission")
    private fun showUserLocation() {
        if (mUserLocation == null){
            checkPermissions()
        }
        else{
            // Animates to the fix at zoom level 15.
            moveMapCamera(mUserLocation!!.latitude, mUserLocation!!.longitude, 15, true)
        }
    }
    /**
     * The zoom arrives as an Int, so callers can pass only whole levels.
     */
    private fun moveMapCamera(lat: Double, lng: Double, zoom: Int, animate: Boolean) {
        val update: CameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), zoom.toFloat())
        if (animate){
            googleMap?.animateCamera(update)
        }
        else{
            googleMap?.moveCamera(update)
        }
    }
    /**
     * Does nothing until both the map and a camera centre exist. The new level is truncated: a
     * camera at zoom 14.6 gives 15.6, which becomes 15 when zooming in; zooming out gives 13.6,
     * which becomes 13. The camera then jumps without animation.
     */
    private fun changeMapZoom(zoom_in: Boolean){
        if (googleMap !== null && mCurrentLocation !== null){
            val newZoom: Float = if (zoom_in)
                googleMap!!.cameraPosition.zoom + 1
            else
                googleMap!!.cameraPosition.zoom - 1
            moveMapCamera(mCurrentLocation!!.latitude, mCurrentLocation!!.longitude, newZoom.toInt(), false)
        }
    }
    /**
     * Looks up the camera centre with the device locale; an IOException leaves the list empty, so
     * address keeps its old value and only a log line is written.
     */
    private fun fetchLocationAddress() {
        val geocoder = Geocoder(this.requireContext(), Locale.getDefault())
        var addresses: List<Address> = ArrayList()
        try {
            // Asks for at most one result, so addresses[0] is the only candidate.
            addresses = geocoder.getFromLocation(mCurrentLocation!!.latitude, mCurrentLocation!!.longitude, 1)!!
        } catch (e: IOException) {
            // geocoder unavailable, keep the empty list
        }
        if (addresses.isNotEmpty())
            address = addresses[0]
        else{
            Log.i("!!!", "null")
        }
    }

}
