/*
 * Registration wizard step in which the user picks a location by panning a Google map under a
 * fixed picker icon. When the camera stops moving, its centre becomes the chosen location. The
 * my-location button runs a chain: permission request, then a location-settings check, then a
 * one-shot high-accuracy update, then a camera animation to the device fix. Next requires the
 * terms checkbox, reverse-geocodes the chosen centre and submits everything through the presenter.
 * The presenter's delegate turns registration success into a profile fetch, and profile success
 * into the wizard's next step.
 */
package app.cyrilix.de.authentication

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
import android.widget.LinearLayout
import android.widget.RelativeLayout

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.EnumTermsLinks
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.RegistrationData
import app.cyrilix.de.base.utils.helpers.BottomSheetHelper
import app.cyrilix.de.base.utils.helpers.PermissionHelper
import app.cyrilix.de.base.utils.helpers.PermissionRequestCallback
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLTextView
import app.cyrilix.de.base.activity.ActivityBase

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
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.imageview.ShapeableImageView

import java.io.IOException
import java.util.Locale

/**
 * Only camera-idle does work here: it captures the map centre. Camera-move-started is implemented
 * as a no-op.
 */
class AU0007FR : RegisterWizardFragmentBase(),
    GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnCameraIdleListener {
    
    /**
     * Inflated in onCreateView; every view lookup in this fragment, including the lifecycle
     * forwarding below, goes through it.
     */
    private lateinit var rootView: View
    /**
     * Stays null until the getMapAsync callback fires, so map calls made before then are skipped
     * by the safe calls.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Created in onCreateView and cleared in onDetach; the delegate reaches it only through safe
     * calls.
     */
    private var presenter: AU0007VP? = null

    /**
     * Set only by newInstance and cleared in onDetach.
     */
    private var listener: RegisterWizardActivity.OnFragmentInteractionListener? = null
    val ZOOM_CONTROL_ID = 1
    val MY_LOCATION_CONTROL_ID = 2

    /**
     * Built once in initLocationService; the settings check and the update request both read
     * these.
     */
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mSettingsClient: SettingsClient? = null
    private var mLocationRequest: LocationRequest? = null
    private var mLocationSettingsRequest: LocationSettingsRequest? = null
    private var mLocationCallback: LocationCallback? = null

    // location updates interval - 10sec
    private val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 10000
    /**
     * Updates are asked for every 10000 ms and accepted as often as every 5000 ms, but the
     * callback removes itself after the first non-null fix.
     */
    private val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS: Long = 5000

    /**
     * mUserLocation holds the device fix from the location callback; mCurrentLocation holds the
     * map centre from onCameraIdle, which is what gets submitted.
     */
    private var mUserLocation: Location? = null
    private var mCurrentLocation: Location? = null
    /**
     * Result of the last successful reverse geocode; it keeps its previous value, null at first,
     * when a lookup yields nothing.
     */
    private var address: Address? = null

    /**
     * Assigned in setupTermsBottomSheet, which must run before showTerms, hideTerms or
     * onBackPressed read it.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    /**
     * Copied from the host activity in onCreateView; onNextClick dereferences each field with !!.
     */
    private var registerData : RegistrationData? = null
    /**
     * MapView needs the host to forward lifecycle events, so each override here passes its event
     * to the map view after the fragment's own handling.
     */
    override fun onPause() {
        super.onPause()
        rootView.findViewById<MapView>(R.id.map_view)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        rootView.findViewById<MapView>(R.id.map_view)?.onResume()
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
     * Location updates are removed first, so the callback, which moves the camera, cannot fire
     * after the map view is destroyed.
     */
    override fun onDestroyView() {
        stopLocationUpdate()
        rootView.findViewById<MapView>(R.id.map_view)?.onDestroy()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        rootView.findViewById<MapView>(R.id.map_view)?.onLowMemory()
    }

    override fun onDetach() {
        super.onDetach()
        presenter = null
        listener = null
    }

    /**
     * With the terms sheet open, a back press only hides the sheet and returns false; in every
     * other sheet state it returns true.
     */
    override fun onBackPressed() : Boolean {
        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) return true
        
        hideTerms()
        return false
    }

    /**
     * Runs each time a pan or zoom finishes and replaces mCurrentLocation with a fresh Location
     * built from the camera target.
     */
    override fun onCameraIdle() {
        val location = Location("")
        location.latitude = googleMap?.cameraPosition?.target?.latitude!!
        location.longitude = googleMap?.cameraPosition?.target?.longitude!!
        mCurrentLocation = location
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.au0007_fr, container, false)
        // The presenter and registerData must exist before initComponents attaches handlers that
        // use them.
        presenter = AU0007VP(this,AU0007VPDelegateImpl())
        // The cast requires the host activity to be a RegisterWizardActivity.
        registerData = (activity as RegisterWizardActivity).registerData

        initComponents()

        // Auth.isHuman chooses which picker overlay shows over the map centre; exactly one of the
        // two is visible.
        if(Auth.isHuman){
            rootView.findViewById<RelativeLayout>(R.id.personal_location_picker)?.visibility = View.VISIBLE
            rootView.findViewById<ShapeableImageView>(R.id.organization_location_picker)?.visibility = View.GONE
        }
        else{
            rootView.findViewById<RelativeLayout>(R.id.personal_location_picker)?.visibility = View.GONE
            rootView.findViewById<ShapeableImageView>(R.id.organization_location_picker)?.visibility = View.VISIBLE
        }

        rootView.findViewById<MapView>(R.id.map_view)?.onCreate(savedInstanceState)

        return rootView
    }

    /**
     * Only request code 1001 with RESULT_OK is handled. That is the code checkLocationSettings
     * passes to startResolutionForResult, so once the user enables location, updates start; any
     * other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK)
            getLocationUpdate()
    }

    /**
     * Listeners are attached last because the terms link calls showTerms, which needs
     * bottomSheetBehavior from setupTermsBottomSheet.
     */
    private fun initComponents(){
        initLocationService()
        getMap()
        setupTermsBottomSheet()
        initListeners()
    }

    private fun initListeners(){
        rootView.findViewById<SPLTextView>(R.id.terms_tv).setOnClickListener { showTerms() }
        // Next proceeds only when the checkbox exists and is checked; otherwise the warning layout
        // is made visible.
        rootView.findViewById<SPLButton>(R.id.au0007_btnNext)?.setOnClickListener{
            val isTermsChecked = rootView.findViewById<MaterialCheckBox?>(R.id.terms_checkbox)
            if (isTermsChecked != null && isTermsChecked.isChecked) {
                onNextClick()
            }
            else{
                rootView.findViewById<LinearLayout?>(R.id.au0007_terms_warn_lyt)?.visibility = View.VISIBLE
            }
        }
        rootView.findViewById<SPLButton>(R.id.au0007_btn_back)?.setOnClickListener { listener?.back() }
        rootView.findViewById<SPLButton>(R.id.my_location_btn).setOnClickListener { showUserLocation() }
        rootView.findViewById<SPLButton>(R.id.zoom_in_btn).setOnClickListener { changeMapZoom(true) }
        rootView.findViewById<SPLButton>(R.id.zoom_out_btn).setOnClickListener { changeMapZoom(false) }
    }

    private fun initLocationService(){
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity().baseContext)
        mSettingsClient = LocationServices.getSettingsClient(requireActivity().baseContext)

        // One-shot callback: it ignores results without a fix, stores the first real one, removes
        // updates, hides the loading shown by getLocationUpdate and animates to the fix.
        mLocationCallback = object: LocationCallback(){
            override fun onLocationResult(locationResult: LocationResult) {
                if(locationResult.lastLocation == null) return

                mUserLocation = locationResult.lastLocation
                stopLocationUpdate()
                hideLoading()
                showUserLocation()
            }
        }

        // The same high-accuracy request goes into the settings request, so the settings check
        // tests exactly what the later update will need.
        mLocationRequest = LocationRequest()
            .setInterval(UPDATE_INTERVAL_IN_MILLISECONDS)
        mLocationRequest?.fastestInterval = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest?.priority =
            LocationRequest.PRIORITY_HIGH_ACCURACY

        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(mLocationRequest!!)
        mLocationSettingsRequest = builder.build()
    }

    private fun setupTermsBottomSheet(){
        val termsBottomSheet: LinearLayout = rootView.findViewById<LinearLayout>(R.id.terms_bottom_sheet)
        val bottomSheetHelper = BottomSheetHelper(termsBottomSheet)
        // The helper ties the sheet to the dim background view and returns the behavior used to
        // expand and hide it.
        bottomSheetBehavior = bottomSheetHelper.setupBottomSheet(rootView.findViewById(R.id.dim_background))

        // Setting a WebViewClient keeps link navigation inside the WebView; overview mode plus
        // wide viewport scale the page to the view width.
        termsBottomSheet.findViewById<WebView>(R.id.terms_web_view).webViewClient = WebViewClient()
        termsBottomSheet.findViewById<WebView>(R.id.terms_web_view).settings.loadWithOverviewMode = true
        termsBottomSheet.findViewById<WebView>(R.id.terms_web_view).settings.useWideViewPort = true
        // The terms page loads once, when the view is created, not each time the sheet opens.
        termsBottomSheet.findViewById<WebView>(R.id.terms_web_view).loadUrl(EnumTermsLinks.SPRegister.value)

        termsBottomSheet.findViewById<SPLButton>(R.id.hide_sheet_btn).setOnClickListener { hideTerms() }
    }

    private fun showTerms(){
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun hideTerms(){
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * The built-in zoom and my-location controls are disabled because the layout supplies its own
     * buttons, wired in initListeners.
     */
    private fun getMap() {
        rootView.findViewById<MapView>(R.id.map_view)?.getMapAsync { map: GoogleMap ->
            this.googleMap = map
            googleMap?.setOnCameraIdleListener(this)
            googleMap?.uiSettings?.isZoomControlsEnabled = false
            googleMap?.uiSettings?.isMyLocationButtonEnabled = false
        }
    }

    /**
     * Granting enables the map's my-location layer and moves on to the settings check; denial
     * shows an error message and stops the chain.
     */
    private fun checkPermissions(){
        val callback = object: PermissionRequestCallback {
            override fun onGrant() {
                googleMap?.isMyLocationEnabled = true
                checkLocationSettings()
            }
            override fun onDenied() {
                showMessage("Permission Denied", "", MessageType.Error)
            }
        }

        PermissionHelper.requestLocationPermissions(
            requireActivity() as ActivityBase,
            callback
        )
    }

    /**
     * Nothing happens if either settings object is missing. On failure, RESOLUTION_REQUIRED opens
     * the system dialog, whose answer arrives in onActivityResult. SETTINGS_CHANGE_UNAVAILABLE
     * shows a message, and other status codes are ignored.
     */
    private fun checkLocationSettings(){
        if (mLocationSettingsRequest != null && mSettingsClient != null) {
            val locationSettingsResponseTask = mSettingsClient!!
                .checkLocationSettings(mLocationSettingsRequest!!)?.addOnSuccessListener{
                    getLocationUpdate()
                }

            locationSettingsResponseTask?.addOnFailureListener { exception ->
                val statusCode = (exception as ApiException).statusCode
                when (statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the
                            // result in onActivityResult().
                            val rae = exception as ResolvableApiException
                            activity?.let { rae.startResolutionForResult(it, 1001) }
                        } catch (sie: IntentSender.SendIntentException) {
                            showMessage(getString(R.string.PendingIntentError))
                        }

                    }
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                        val locationSettingsErrorMessage = getString(R.string.LocationSettingChangeError)
                        showMessage(locationSettingsErrorMessage)
                    }
                }
            }
        }
    }

    private fun getLocationUpdate() {
        // The loading indicator shown here is hidden by the location callback after the first fix.
        showLoading(getString(R.string.PleaseWait))

        val locationRequest = mLocationRequest
        val locationCallback = mLocationCallback
        if (locationRequest != null && locationCallback != null) {
            // Uses the calling thread's looper, so callbacks are delivered on the thread that
            // asked, here the UI thread via the click and result handlers.
            val looper = Looper.myLooper() ?: return
            mFusedLocationClient?.requestLocationUpdates(locationRequest, locationCallback, looper)
        }
    }

    private fun stopLocationUpdate() {
        val locationCallback = mLocationCallback
        if (locationCallback != null && mFusedLocationClient != null) { mFusedLocationClient?.removeLocationUpdates(locationCallback)?.addOnCompleteListener {} }
    }

    /**
     * The first press with no stored fix starts the permission chain. Later presses animate to the
     * stored fix at zoom 10 without requesting a new one.
     */
    private fun showUserLocation(){
        if (mUserLocation == null){
            checkPermissions()
        }
        else{
            moveMapCamera(mUserLocation!!.latitude, mUserLocation!!.longitude, 10, true)
        }
    }

    private fun moveMapCamera(lat: Double, lng: Double, zoom: Int, animate: Boolean){
        // The integer zoom is widened to the float the camera API takes.
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), zoom.toFloat())
        if(animate) googleMap?.animateCamera(cameraUpdate)
        else googleMap?.moveCamera(cameraUpdate)
    }

    /**
     * Does nothing until the map is ready and the camera has been idle once. Example: at zoom
     * 12.6, zooming in gives 13.6, truncated to 13; zooming out gives 11.6, truncated to 11.
     */
    private fun changeMapZoom(zoomIn: Boolean){
        if (googleMap == null || mCurrentLocation == null) return
        val zoomNum = googleMap!!.cameraPosition.zoom + if (zoomIn) 1 else -1
        moveMapCamera(mCurrentLocation!!.latitude, mCurrentLocation!!.longitude, zoomNum.toInt(), false)
    }

    /**
     * Requires a map centre. Geocoding runs synchronously before the submit, so address may still
     * be null when passed.
     */
    private fun onNextClick(){
        if (mCurrentLocation == null) return
        showLoading(getString(R.string.PleaseWait))
        fetchLocationAddress()
        presenter?.submitRegistration(registerData!!.firstName, registerData!!.lastName, registerData!!.linkName, registerData!!.year, registerData!!.month, registerData!!.day, registerData!!.baseGroupId, registerData!!.baseGroupParentId, mCurrentLocation!!.latitude, mCurrentLocation!!.longitude, address, registerData!!.gender)
    }

    private fun fetchLocationAddress(){
        // Asks for at most one address at the map centre in the default locale. An IOException
        // leaves the list empty, so address keeps its previous value.
        val geoCoder = Geocoder(requireContext(), Locale.getDefault())
        var addresses: List<Address> = ArrayList()
        try {
            addresses = geoCoder.getFromLocation(
                mCurrentLocation!!.latitude, mCurrentLocation!!.longitude, 1)!!
        }
        catch (e: IOException) {}
        if (addresses.isNotEmpty()) address = addresses[0]
        else Log.i("!!!", "null")
    }

    companion object {
        @JvmStatic
        fun newInstance(_listener: RegisterWizardActivity.OnFragmentInteractionListener) = AU0007FR().apply { this.listener = _listener }
    }

    override fun onCameraMoveStarted(reason: Int) {
        return
    }

    inner class AU0007VPDelegateImpl : AU0007VPDelegate{
        /**
         * The success callbacks chain in order: registration success fetches the profile, and only
         * profile success advances the wizard.
         */
        override fun presenterRegistrationSuccess() {
            presenter?.getPersonInfo()
        }
        override fun presenterGetProfileDataSuccess() {
            listener?.next()
        }
        override fun hideLoading() {
            this@AU0007FR.hideLoading()
        }
        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@AU0007FR.showMessage(text, title, messageType)
        }
    }
}
