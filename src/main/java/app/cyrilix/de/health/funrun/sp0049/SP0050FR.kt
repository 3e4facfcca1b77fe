/*
 * Shows a live map of one fitness activity recorded by TrackingService and turns the finished
 * recording into a saved track. The fragment collects no locations itself: it starts the service,
 * sends it start, pause and stop commands as intent actions, and observes the service's
 * isTracking, pathPoints and timeRunInMillis LiveData. Those observers redraw the path, move the
 * camera and refresh the timer, distance, speed and calorie texts. pathPoints and curTimeInMillis
 * keep the latest observed values and feed both the live texts and the FunRunTrackInfo built when
 * stop fires. The toggle and stop buttons act only after a three-second hold, and the back, cancel
 * and stop paths all call stopRun, whose flag makes the next onResume close the page.
 */
package app.cyrilix.de.health.funrun.sp0049

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.Shared
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.enums.health.CalorieHillType
import app.cyrilix.de.base.enums.health.CalorieInclineType
import app.cyrilix.de.base.enums.health.CalorieSpeedMetricsWalking
import app.cyrilix.de.base.enums.health.CalorieWeightUnit
import app.cyrilix.de.base.enums.health.FunRunStartType
import app.cyrilix.de.base.enums.health.UnitLength
import app.cyrilix.de.base.model.health.FunRunLocationInfo
import app.cyrilix.de.base.model.health.FunRunTrackInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.addBurnedCalorieHandy
import app.cyrilix.de.base.services.TrackingService
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.TrackingUtility
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.utils.helpers.TypefaceHelper
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLTextView
import app.cyrilix.de.health.HealthTools
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.PolylineOptions
import java.time.LocalDateTime
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class SP0050FR : FragmentBase() {

    /**
     * Mirrors TrackingService.isTracking through updateTracking; toggleRun reads it to choose
     * between pausing and starting or resuming.
     */
    private var isTracking = false
    /**
     * Set only by stopRun; once true, the next onResume finishes the page instead of running the
     * permission, GPS and auto-start checks.
     */
    private var isTrackingFinished = false
    /**
     * Latest elapsed time from the service; 0 means no run has started yet, which onResume,
     * toggleRun and onPrepareOptionsMenu all test.
     */
    private var curTimeInMillis = 0L
    /**
     * Null until onCreateOptionsMenu runs, hence the safe calls wherever the first item is shown.
     */
    private var menu: Menu? = null

    /**
     * Null until getMapAsync delivers the map; drawing and camera calls are skipped or guarded
     * while it is null.
     */
    private var map: GoogleMap? = null
    /**
     * Created on the first drawn segment and afterwards only moved, so a single marker follows the
     * user.
     */
    private var userLocationMarker: Marker? = null
    /**
     * Replaced by the service's list on each update; each inner list is drawn as its own polyline
     * and measured separately, and the lengths are summed.
     */
    private var pathPoints: MutableList<MutableList<Location>> = ArrayList()

    private lateinit var rootView: View

    /**
     * Selects the title font, marker icon, calorie formula, track title and trackTypeId.
     */
    var startType:FunRunStartType = FunRunStartType.WALKING
    private var startOn: Date = DateHelper.inapp.currentUTCDate()

    var down: Long = 0
    var up: Long = 0
    /**
     * Hold time in milliseconds before a pressed toggle or stop button performs its click.
     */
    val DELAY: Long = 3000
    var timer = Timer()

    companion object {
        @JvmStatic
        fun getInstance(startType: FunRunStartType): SP0050FR {
            val fr = SP0050FR()
            fr.startType = startType
            return fr
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Needed so onCreateOptionsMenu is called and the toolbar menu is inflated.
        setHasOptionsMenu(true)
        rootView = inflater.inflate(R.layout.sp0050_fr, container, false)
        return rootView
    }

    /**
     * Compares class names against the running services list; true on the first match, false if
     * none matches.
     */
    private fun isTrackingServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = requireContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts the service without an action only when it is not already running, so a recreated
        // view sends no extra start intent.
        if (!isTrackingServiceRunning(TrackingService::class.java)) {
            val intent = Intent(context, TrackingService::class.java)
            context?.startService(intent)
        }

        // MapView needs onCreate with the saved state before the lifecycle calls forwarded further
        // down.
        rootView.findViewById<MapView>(R.id.map_view).onCreate(savedInstanceState)

        val tv = rootView.findViewById<SPLTextView>(R.id.sp0050_tv_title)
        tv.typeface = TypefaceHelper.getTypeFace(requireContext(), FunRunStartType.getFontStyle(startType) )

        initListeners()
        subscribeToObservers()
    }

    private fun initListeners() {
        rootView.findViewById<SPLButton>(R.id.btnToggleRun).setOnClickListener {
            toggleRun()
        }

        rootView.findViewById<SPLButton>(R.id.sp0050_btn_back).setOnClickListener {
            showCancelTrackingDialog()
        }

        rootView.findViewById<SPLButton>(R.id.btn_stop).setOnClickListener { vg ->
            Shared.instance(requireContext()).shake(vg)
            zoomToSeeWholeTrack()
            endRunAndSaveToDB()
        }

        // Path updates that arrive before the map is ready are not drawn by addLatestPolyline, so
        // this callback draws every segment collected so far.
        rootView.findViewById<MapView>(R.id.map_view).getMapAsync {
            map = it
            addAllPolylines()
        }

        // Holding a button down for DELAY ms triggers its click; releasing earlier cancels it
        val touchListener = View.OnTouchListener { v, event ->
            if (event == null) return@OnTouchListener false

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    down = System.currentTimeMillis()
                    // A cancelled java.util.Timer cannot schedule new tasks, so each press cancels
                    // the old Timer and creates a fresh one.
                    timer.cancel()
                    timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            activity?.runOnUiThread {
                                // view is the fragment's view, so the click is skipped if it was
                                // destroyed during the hold; v is the pressed button.
                                if (view != null) v?.performClick()
                            }
                        }
                    }, DELAY)
                }
                MotionEvent.ACTION_UP -> {
                    // Consuming ACTION_UP keeps the button from seeing the release, so an ordinary
                    // short tap never reaches its click listener.
                    timer.cancel()
                    return@OnTouchListener true
                }
            }

            false
        }

        rootView.findViewById<SPLButton>(R.id.btn_stop).setOnTouchListener(touchListener)
        rootView.findViewById<SPLButton>(R.id.btnToggleRun).setOnTouchListener(touchListener)
    }

    private fun subscribeToObservers() {
        TrackingService.isTracking.observe(viewLifecycleOwner) {
            updateTracking(it)
        }

        TrackingService.pathPoints.observe(viewLifecycleOwner) {
            // The service's list can be empty; the first non-empty update ends the loading
            // indicator shown by onResume.
            if (it.size == 0) return@observe
            hideLoading()
            // Stored first because addLatestPolyline, moveCameraToUser and resetInfoTexts all read
            // the field.
            pathPoints = it
            addLatestPolyline()
            moveCameraToUser()
            resetInfoTexts()
        }

        TrackingService.timeRunInMillis.observe(viewLifecycleOwner) {
            curTimeInMillis = it
            val formattedTime = TrackingUtility.getFormattedStopWatchTime(curTimeInMillis, true)
            rootView.findViewById<SPLTextView>(R.id.tv_timer).text = formattedTime
        }

        // Enabled and bound to the view lifecycle, so back opens the discard dialog instead of
        // leaving while this view exists.
        val backPressedCallback = object  : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showCancelTrackingDialog()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
    }

    private fun toggleRun() {
        if (isTracking) {
            // Pausing shows the first toolbar item, which otherwise appears only through
            // updateTracking or onPrepareOptionsMenu.
            menu?.getItem(0)?.isVisible = true
            sendCommandToService("ACTION_PAUSE_SERVICE")
        } else {
            // startOn is set when the run starts; a resume keeps it.
            if (curTimeInMillis == 0L) startOn = Date()
            sendCommandToService("ACTION_START_OR_RESUME_SERVICE")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.toolbar_funrun_menu, menu)
        this.menu = menu
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Re-shows the first item whenever the menu is prepared after timing has begun.
        if (curTimeInMillis > 0L) {
            this.menu?.getItem(0)?.isVisible = true
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.miCancelTracking) {
            showCancelTrackingDialog()
        }
        // Returns the base result even after the cancel item is handled.
        return super.onOptionsItemSelected(item)
    }

    private fun showCancelTrackingDialog() {
        val dialog = AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.SP0051DicardTrackMessage))
            .setIcon(R.drawable.ic_close_black_24dp)
            .setPositiveButton(R.string.Yes) { _, _ ->
                stopRun()
                // The page closes only after stopRun has sent the stop command and set
                // isTrackingFinished.
                finishPage()
            }
            .setNegativeButton(R.string.Cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(true).create()
        dialog.show()
    }

    private fun stopRun() {
        sendCommandToService("ACTION_STOP_SERVICE")
        isTrackingFinished = true
    }

    private fun updateTracking(it: Boolean) {
        isTracking = it
        if (!it) {
            // Not tracking shows Resume; tracking shows Pause and reveals the first menu item.
            rootView.findViewById<SPLButton>(R.id.btnToggleRun).text = "Resume"
        } else {
            rootView.findViewById<SPLButton>(R.id.btnToggleRun).text = "Pause"
            menu?.getItem(0)?.isVisible = true
        }
    }

    private fun placeMarkerOnMap(lastLocation: Location) {
        val latLngPoint = LatLng(lastLocation.latitude, lastLocation.longitude)

        // The first call creates the marker with the activity logo; bearing is applied only on
        // later moves. map!! holds because the only caller checks map first.
        if (userLocationMarker == null) {
            userLocationMarker = TrackingUtility.createMarker(requireContext(),latLngPoint,
                FunRunStartType.getLogoId(startType), R.color.slc_ic10, map!!)
        } else {
            userLocationMarker!!.position = latLngPoint
            userLocationMarker!!.rotation = lastLocation.bearing
        }
    }

    private fun moveCameraToUser() {
        // Needs at least one point in the newest segment; the zoom level is fixed at 15.
        if (pathPoints.isNotEmpty() && pathPoints.last().isNotEmpty()) {
            val lastLoc = pathPoints.last().last()
            map?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(lastLoc.latitude, lastLoc.longitude),
                    15f
                )
            )
        }
    }

    private fun zoomToSeeWholeTrack() {
        val bounds = LatLngBounds.Builder()
        for (poly in pathPoints) {
            for (pos in poly) {
                bounds.include(LatLng(pos.latitude, pos.longitude))
            }
        }

        // LatLngBounds.Builder.build() throws IllegalStateException when nothing was included, so a
        // track without any location keeps the camera where it is.
        if (pathPoints.all { it.isEmpty() }) return
        // Padding is 5% of the map height applied on each side, e.g. a 1000 px tall map gives 50
        // px.
        map?.moveCamera(
            CameraUpdateFactory.newLatLngBounds(
                bounds.build(),
                rootView.findViewById<MapView>(R.id.map_view).width,
                rootView.findViewById<MapView>(R.id.map_view).height,
                (rootView.findViewById<MapView>(R.id.map_view).height * 0.05f).toInt()
            )
        )
    }

    private fun resetInfoTexts() {
        var distanceInMeters = 0
        for (polyline in pathPoints) {
            // Each segment's length is truncated to whole meters before summing, e.g. 100.9 m and
            // 200.9 m give 300, not 301.
            distanceInMeters += TrackingUtility.calculatePolylineLength(polyline).toInt()
        }
        val avgSpeed = calcAvgSpeed(distanceInMeters, curTimeInMillis)
        val calBurnt = calcCalorie(distanceInMeters.toDouble())

        rootView.findViewById<SPLTextView>(R.id.tv_distance).text =
            "${distanceInMeters / 1000f} km"
        rootView.findViewById<SPLTextView>(R.id.tv_pace).text = "$avgSpeed m/s"
        rootView.findViewById<SPLTextView>(R.id.tv_calorie).text = "$calBurnt Cal"
    }

    private fun calcCalorie(distanceInMeters: Double): Int {
        // Without physical info there is no weight, so calories show as 0.
        val ci = Auth.physicalInfo ?: return 0
        val weight = ci.weight
        // The stored weight is in kg whatever unit the user picked for display.
        val unitKG = CalorieWeightUnit.KG
        // Elapsed seconds as a fraction, e.g. 90500 ms gives 90.5.
        val seconds = (curTimeInMillis / 1000f).toDouble()
        // Cycling, running and hiking use the distance; walking and any other type use only time
        // at a fixed mid walking speed, and hiking uses fixed terrain and incline types.
        return when (startType) {
            FunRunStartType.CYCLING -> HealthTools.calorieBurnCycling(weight, unitKG,seconds, distanceInMeters, UnitLength.KILOMETERS,false)
            FunRunStartType.RUNNING -> HealthTools.calorieBurnRunning(weight, unitKG, seconds,  distanceInMeters, UnitLength.KILOMETERS)
            FunRunStartType.HIKING -> HealthTools.calorieBurnHiking(weight, unitKG,0.0, seconds, distanceInMeters, UnitLength.KILOMETERS, CalorieHillType.CROSS_COUNTRY, CalorieInclineType.INCLINE_1_5)
            else -> HealthTools.calorieBurnWalking(weight, unitKG,seconds, CalorieSpeedMetricsWalking.MID)
        }
    }

    // Average speed in m/s, rounded to two decimals
    private fun calcAvgSpeed(distanceInMeters: Int, curTimeInMillis: Long): Float {
        // Example: 1234 m over 600000 ms is 600 s, about 2.0567 m/s; times 100 rounds to 206,
        // giving 2.06. With zero time the float division yields NaN or Infinity rather than
        // throwing.
        return Math.rint((distanceInMeters / (curTimeInMillis / 1000f) * 100).toDouble()).toFloat() / 100f
    }

    private fun endRunAndSaveToDB() {
        val points: ArrayList<FunRunLocationInfo> = arrayListOf()
        var id=1
        val endDate = DateHelper.inapp.currentUTCDate()

        var distance = 0
        // Extreme starting values let the first point set both; if no points exist, they remain at
        // these values.
        var maxSpeed = Double.MIN_VALUE
        var minSpeed = Double.MAX_VALUE
        for (polyline in pathPoints) {
            distance += TrackingUtility.calculatePolylineLength(polyline).toInt()
            // Ids restart at 1 in each segment, so locationId is unique only within one polyline.
            id=1
            for (point in polyline) {
                val pt = FunRunLocationInfo()
                pt.locationId = id
                pt.altitude = point.altitude
                pt.latitude = point.latitude
                pt.longitude = point.longitude
                // A missing accuracy reading is stored as 0.0.
                pt.horizontalAccuracy = if(point.hasAccuracy()) point.accuracy.toDouble() else 0.0
                pt.verticalAccuracy = if(point.hasVerticalAccuracy()) point.verticalAccuracyMeters.toDouble() else 0.0
                pt.speed = point.speed.toDouble()
                pt.speedAccuracy = point.speedAccuracyMetersPerSecond.toDouble()
                // Location time in epoch milliseconds, stored as a Double.
                pt.timestamp = point.time.toDouble()
                if(pt.speed<minSpeed) minSpeed = pt.speed
                if(pt.speed>maxSpeed) maxSpeed = pt.speed
                id++
                points.add(pt)
            }
        }

        // Same formulas as the live texts, applied to the final summed distance and elapsed time.
        val avgSpeed = calcAvgSpeed(distance, curTimeInMillis)
        val dateTimeNow = Calendar.getInstance().timeInMillis
        val calBurnt = calcCalorie(distance.toDouble())

        val ti = FunRunTrackInfo()
        ti.distance = distance.toDouble()
        ti.isPrivate = false
        ti.locationsCount = points.size
        ti.maxSpeed = maxSpeed
        ti.minSpeed = minSpeed
        ti.pace = avgSpeed.toDouble()
        // Converted to Int before dividing, so e.g. 125999 ms is saved as 125 seconds.
        ti.seconds = curTimeInMillis.toInt() / 1000
        // Both are epoch milliseconds: startOn from when the run started, endOn from the date
        // taken at the top of this method.
        ti.startOn = startOn.time.toDouble()
        ti.endOn = endDate.time.toDouble()
        ti.title = "${requireContext().resources.getString(FunRunStartType.getStringId(startType))} - ${DateHelper.inapp.getCurrentDateAsString()}"
        ti.trackTypeId = startType.value
        ti.burnCalorie = calBurnt
        ti.weight = Auth.physicalInfo?.weight ?: 0.0

        // The service stops before the upload begins; isTrackingFinished then closes this page on
        // the next onResume, such as when returning from the track view.
        stopRun()

        // The track view opens from the upload callback; the response is not inspected.
        // Hours run 1 to 24 in CalorieTimes, so midnight is sent as 24.
        Services.Calorie().addBurnedCalorieHandy(ti.title, ti.burnCalorie.toString(), LocalDateTime.now().hour.let { if (it == 0) 24 else it }, DateHelper.inapp.getCurrentDateAsString()){
            // The track view receives the locally built ti and points, not data from the response.
            response, responseBody -> FragmentLoader.HL.loadFunRunTrackView(
                requireContext(),
                0,
                ti,
                points)
        }
    }

    /**
     * Every segment becomes its own red polyline 16 screen pixels wide; runs once the map is
     * ready.
     */
    private fun addAllPolylines() {
        for (polyline in pathPoints) {
            val polylineOptions = PolylineOptions()
                .color(Color.RED)
                .width(16f)
                .addAll(polyline.map {
                    LatLng(it.latitude, it.longitude)
                })
            map?.addPolyline(polylineOptions)
        }
    }

    private fun addLatestPolyline() {
        // Draws only the newest step of the latest segment, so each update adds one short line
        // instead of redrawing everything; needs two points and a ready map.
        if (pathPoints.isNotEmpty() && pathPoints.last().size > 1 && map != null) {
            val preLastLocation = pathPoints.last()[pathPoints.last().size - 2]
            val lastLocation = pathPoints.last().last()
            val polylineOptions = PolylineOptions()
                .color(Color.RED)
                .width(16f)
                .add(LatLng(preLastLocation.latitude, preLastLocation.longitude))
                .add(LatLng(lastLocation.latitude, lastLocation.longitude))
            map?.addPolyline(polylineOptions)
            placeMarkerOnMap(lastLocation)
        }
    }

    /**
     * startService passes the action to the service even when it is already running; the returned
     * Intent is not used by callers.
     */
    private fun sendCommandToService(action: String) =
        Intent(requireContext(), TrackingService::class.java).also {
            it.action = action
            requireContext().startService(it)
        }

    override fun onResume() {
        super.onResume()

        if (isTrackingFinished) {
            finishPage()
        } else {

            // Without permission it only requests it; the GPS and auto-start checks wait for a
            // later onResume.
            if (!TrackingUtility.hasLocationPermissions(requireContext())) {
                TrackingUtility.requestPermissions(requireActivity())
            } else
                if (!TrackingUtility.isLocationEnabled(requireContext())) {
                    // GPS off: Yes opens location settings and the checks run again on return; No
                    // stops the service and leaves.
                    AlertDialog.Builder(requireContext())
                        .setTitle(R.string.gps_not_found_title)
                        .setMessage(R.string.gps_not_found_message)
                        .setPositiveButton(R.string.Yes) { _, _ ->
                            requireContext().startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        }
                        .setNegativeButton(R.string.No) { _, _ ->
                            stopRun()
                            finishPage()
                        }
                        .show()
                } else
                    // Only a run with no time yet starts by itself; a paused one waits for Resume.
                    if (curTimeInMillis == 0L && (TrackingService.isTracking.value == null || TrackingService.isTracking.value == false)) {
                        // Loading stays until the pathPoints observer receives the first location.
                        showLoading()
                        toggleRun()
                    }
        }
        // Forwarded in every branch, including after finishPage.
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

    override fun onPause() {
        super.onPause()
        rootView.findViewById<MapView>(R.id.map_view)?.onPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        rootView.findViewById<MapView>(R.id.map_view)?.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        rootView.findViewById<MapView>(R.id.map_view)?.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // MapView.onDestroy runs before super so the map is torn down while rootView still holds
        // it.
        rootView.findViewById<MapView>(R.id.map_view)?.onDestroy()
        super.onDestroyView()
    }

}
