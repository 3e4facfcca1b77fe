/*
 * Centres a Google map on the device's position, using a permission, settings and updates chain
 * that runs before the first fix arrives. With no fix yet, showUserLocation asks PermissionHelper
 * for location permission. On grant it checks device location settings, and on success it requests
 * high-accuracy fused updates with a loading message showing. Each fix is stored, loading is
 * hidden, the camera animates to it and the delegate is told. Separately, the camera's idle target
 * is kept as the centre for one-step zoom changes. Every camera call goes through the nullable
 * googleMap, so it does nothing until a caller assigns a map.
 */
package app.cyrilix.de.base.utils.helpers

import android.annotation.SuppressLint
import android.content.IntentSender
import android.location.Location
import android.os.Looper
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.ActivityBase
import app.cyrilix.de.base.enums.MessageType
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
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

public class LocationHelper() : GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener {

    /**
     * Assigned by the caller; while null, camera moves and markers are silently skipped.
     */
    var googleMap: GoogleMap? = null
    /**
     * Receives every non-null device fix after the camera has been moved to it.
     */
    var delegate: IMyLocationListener? = null
    private lateinit var activity: ActivityBase
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mSettingsClient: SettingsClient? = null
    private var mLocationCallback: LocationCallback? = null
    private var mLocationRequest: LocationRequest? = null
    private var mLocationSettingsRequest: LocationSettingsRequest? = null
    /**
     * Camera target from the last onCameraIdle, used as the centre by changeMapZoom.
     */
    private var mCurrentLocation: Location? = null
    /**
     * Last device fix; once set, showUserLocation only recentres instead of restarting the
     * permission chain.
     */
    private var mUserLocation: Location? = null
    /**
     * Preferred update interval of 10 seconds.
     */
    private val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 10000
    /**
     * Updates never arrive more often than every 5 seconds, even if other clients get fixes
     * faster.
     */
    private val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS: Long = 5000

    /**
     * Use this constructor: the no-argument one leaves the lateinit activity unset, and any method
     * reading it would throw.
     */
    public constructor(activity: ActivityBase) : this() {
        this.activity = activity
        mFusedLocationClient =
            activity?.let { LocationServices.getFusedLocationProviderClient(it) }
        mSettingsClient = activity?.let { LocationServices.getSettingsClient(it) }
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // Updates that arrive after the activity starts finishing are dropped and the
                // subscription is removed, so no UI call reaches a dead activity.
                if (activity.isFinishing || activity.isDestroyed) {
                    stopLocationUpdate()
                    return
                }
                if (locationResult.lastLocation != null) {
                    mUserLocation = locationResult.lastLocation
                    activity.hideLoading()
                    // mUserLocation was just set, so this takes the recentre branch (zoom 10,
                    // animated) rather than asking for permissions again.
                    showUserLocation()
                    mUserLocation?.let { delegate?.onMyLocationChanged(it) }
                }
            }

        }
        // The same request object feeds both requestLocationUpdates and the settings check, so the
        // check tests exactly what the updates will need.
        mLocationRequest = LocationRequest.create()
        mLocationRequest?.interval = UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest?.fastestInterval = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest?.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(mLocationRequest!!)
        mLocationSettingsRequest = builder.build()
    }

    /**
     * Grant continues to the settings check; denial ends the chain with an error message and no
     * updates.
     */
    private fun checkPermissions() {
        val callback = object : PermissionRequestCallback {
            override fun onGrant() {
                checkLocationSettings()
            }

            override fun onDenied() {
                activity.showMessage("Permission Denied", "", MessageType.Error)
            }

        }
        PermissionHelper.requestLocationPermissions(activity, callback)
    }

    /**
     * On success updates start. RESOLUTION_REQUIRED opens the system settings dialog, whose
     * outcome goes to the activity under request code 1001. Any other failure status matches no
     * branch and ends the chain silently.
     */
    private fun checkLocationSettings() {
        mLocationSettingsRequest?.let {
            mSettingsClient?.checkLocationSettings(it)?.addOnSuccessListener {
                getLocationUpdate()
            }?.addOnFailureListener { e ->
                val status = (e as ApiException).statusCode
                when (status) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                        // show dialog by calling startResolutionForResult()
                        val rae = e as ResolvableApiException
                        rae.startResolutionForResult(activity!!, 1001)
                    } catch (sie: IntentSender.SendIntentException) {
                        val msg = activity?.resources?.getString(R.string.PendingIntentError)
                        activity?.showMessage(msg.toString())
                    }
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                        val msg = activity?.resources?.getString(R.string.LocationSettingChangeError)
                        activity?.showMessage(msg.toString())
                    }
                }
            }
        }
    }

    /**
     * Only reached from the settings check, which runs after permission was granted.
     */
    @SuppressLint("MissingPermission")
    private fun getLocationUpdate() {

        //Lets show loading when we start getting the location
        val msgLoading = activity?.resources?.getString(R.string.PleaseWait)
        activity?.showLoading(msgLoading.toString())

        // Fixes are delivered on the calling thread's looper; on a thread without one no request
        // is made.
        val looper = Looper.myLooper()
        if (mLocationRequest != null && mLocationCallback != null && looper != null) {
            mFusedLocationClient?.requestLocationUpdates(mLocationRequest!!, mLocationCallback!!, looper)
        }
    }

    /**
     * Unsubscribes the shared callback; called from the callback itself when the activity is
     * finishing.
     */
    private fun stopLocationUpdate() {
        if (mLocationCallback != null && mFusedLocationClient != null) {
            mFusedLocationClient?.removeLocationUpdates(mLocationCallback!!)
                ?.addOnCompleteListener { }
        }
    }

    /**
     * Entry point: the first call starts the permission chain, and later calls just animate to the
     * stored fix at zoom 10.
     */
    fun showUserLocation() {
        if (mUserLocation == null) {
            checkPermissions()
        } else {
            moveMapCamera(mUserLocation?.latitude!!, mUserLocation?.longitude!!, 10, true)
        }
    }

    /**
     * Zoom arrives as a whole number and is widened to float for the map API.
     */
    private fun moveMapCamera(latitude: Double, longitude: Double, zoomLevel: Int, isAnimated: Boolean) {
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), zoomLevel.toFloat())
        if (isAnimated) {
            googleMap?.animateCamera(cameraUpdate)
        } else {
            googleMap?.moveCamera(cameraUpdate)
        }
    }

    /**
     * Steps one level from the current zoom around the last idle target. toInt truncates, so zoom
     * 12.7 in gives 13.7 then 13, and out gives 11.7 then 11. Nothing happens without a map or an
     * idle target.
     */
    private fun changeMapZoom(incremental: Boolean) {
        googleMap?.let { map ->
            mCurrentLocation?.let { location ->
                val zoomLevel = map.cameraPosition.zoom + if (incremental) 1f else -1f
                moveMapCamera(location.latitude, location.longitude, zoomLevel.toInt(), false)
            }

        }
    }

    override fun onCameraMoveStarted(reason: Int) {
    }

    /**
     * Reads the camera target into mCurrentLocation so later zoom steps stay centred where the
     * user left the map.
     */
    override fun onCameraIdle() {
        var location = Location("")
        location.latitude = googleMap?.cameraPosition?.target?.latitude!!
        location.longitude = googleMap?.cameraPosition?.target?.longitude!!
        mCurrentLocation = location
    }

    /**
     * Same camera move as moveMapCamera, plus a marker placed at the point.
     */
    private fun addMarker(latitude: Double, longitude: Double, zoomLevel: Int, isAnimated: Boolean) {
        val pos = LatLng(latitude, longitude)
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(pos, zoomLevel.toFloat())
        if (isAnimated) {
            googleMap?.animateCamera(cameraUpdate)
        } else {
            googleMap?.moveCamera(cameraUpdate)
        }
        googleMap?.addMarker(MarkerOptions().position(pos))
    }


}
