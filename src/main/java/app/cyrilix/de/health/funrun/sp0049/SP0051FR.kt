/*
 * Shows one fun-run track: a map with the route line and start/end markers, the time, distance,
 * pace and calorie figures, and save, discard and share controls. The fragment is built either
 * with a trackId, in which case the SP0051VP presenter loads the track and reports back through
 * the inner delegate, or with trackInfo and locations already in hand for a track that has not
 * been saved. Map drawing is started both from the getMapAsync callback and from initComponents,
 * because either the map or the data can arrive first; each drawing method returns early while the
 * other is missing. Sharing turns the map into a still image, renders the page to a bitmap and
 * offers it in a bottom-sheet menu.
 */
package app.cyrilix.de.health.funrun.sp0049

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.enums.EnumServiceType
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.health.FunRunStartType
import app.cyrilix.de.base.model.health.FunRunLocationInfo
import app.cyrilix.de.base.model.health.FunRunTrackInfo
import app.cyrilix.de.base.utils.SM
import app.cyrilix.de.base.utils.TrackingUtility
import app.cyrilix.de.base.utils.helpers.BottomSheetHelper
import app.cyrilix.de.base.utils.helpers.TypefaceHelper
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLEditText
import app.cyrilix.de.base.widgets.SPLTextView
import app.cyrilix.de.cyrilix.SP0015AC

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.imageview.ShapeableImageView

import kotlin.math.roundToInt

class SP0051FR : FragmentBase() 
{
	private lateinit var menuBottomSheet: LinearLayout
	private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
	private var map: GoogleMap? = null
	/**
	 * Zero marks a track with no server id; onBackPressed then asks before discarding, and
	 * presenterAddSuccess replaces it once the track is stored.
	 */
	private var trackId: Int = 0
	private var startType = FunRunStartType.WALKING
	private var trackInfo: FunRunTrackInfo? = null
	private var locations: ArrayList<FunRunLocationInfo>? = null

	internal lateinit var rootView: View
	private lateinit var presenter: SP0051VP

	companion object{
		/**
		 * Loads by id: only trackId is set, so onViewCreated takes the fetch branch when the id is
		 * above zero.
		 */
		@JvmStatic
		fun getInstance(trackId: Int): SP0051FR {
			return SP0051FR().apply {
				this.trackId = trackId
			}
		}

		/**
		 * Takes a recorded track directly; trackId stays 0, so onViewCreated fills the views at
		 * once and the track's own trackId decides which buttons show.
		 */
		@JvmStatic
		fun getInstance(trackInfo: FunRunTrackInfo, locations: ArrayList<FunRunLocationInfo>): SP0051FR {
			return SP0051FR().apply {
				this.trackInfo = trackInfo
				this.locations = locations
			}
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.sp0051_fr, container, false)

		//create presenter
		if(!::presenter.isInitialized)
		{
			presenter = SP0051VP(this, SP0051VPDelegateImpl())
		}

		return rootView
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)

		//create map view
		rootView.findViewById<MapView>(R.id.map_view).onCreate(savedInstanceState)
		rootView.findViewById<MapView>(R.id.map_view).getMapAsync {
			map = it
			createStartEndMarkers()
			zoomToSeeWholeTrack()
		}

		//init all views and labels
		initListeners()

		// Example: getInstance(7) gives trackId 7 and a null trackInfo, so the track is fetched;
		// the data factory leaves trackId at 0 and goes straight to initComponents.
		if(trackId > 0 && trackInfo == null)
		{
			//fetch data from server
			fetchData()
		}
		else
		{
			//fill components
			initComponents()
		}
	}

	/**
	 * Requires a non-null trackInfo. With trackId 0 the save, discard, title editor and privacy
	 * controls show and share is hidden; with trackId 12 the read-only title shows, and share also
	 * shows unless the track is private.
	 */
	fun toggleButtons() {
		rootView.findViewById<SPLButton>(R.id.btn_share).visibility =
			if(trackInfo!!.trackId <= 0 || trackInfo!!.isPrivate)
				View.GONE
			else
				View.VISIBLE

		rootView.findViewById<SPLTextView>(R.id.tv_title).visibility =
			if(trackInfo!!.trackId > 0)
				View.VISIBLE
			else
				View.GONE

		rootView.findViewById<SPLButton>(R.id.btn_save).visibility =
			if(trackInfo!!.trackId > 0)
				View.GONE
			else
				View.VISIBLE

		rootView.findViewById<SPLButton>(R.id.btn_discard).visibility =
			if(trackInfo!!.trackId > 0)
				View.GONE
			else
				View.VISIBLE

		rootView.findViewById<SPLEditText>(R.id.edt_title).visibility =
			if(trackInfo!!.trackId > 0)
				View.GONE
			else
				View.VISIBLE

		rootView.findViewById<RelativeLayout>(R.id.private_track_lyt).visibility =
			if(trackInfo!!.trackId > 0)
				View.GONE
			else
				View.VISIBLE

	}
	private fun initComponents() {
		startType = FunRunStartType.fromInt(trackInfo!!.trackTypeId)

		// Also creates bottomSheetBehavior, which showMenu and hideMenu depend on, so the share
		// menu works only after the track data is present.
		setupMenuBottomSheet()

		toggleButtons()

		rootView.findViewById<SPLTextView>(R.id.tv_startType).text = getString(FunRunStartType.getStringId(startType))
		rootView.findViewById<SPLTextView>(R.id.tv_startType).setTypeface(TypefaceHelper.getTypeFace(requireContext(), FunRunStartType.getFontStyle(startType)))

		// The 1000L makes the seconds-to-milliseconds product a Long.
		val timeValue = TrackingUtility.getFormattedStopWatchTime(trackInfo!!.seconds * 1000L, false)
		rootView.findViewById<SPLTextView>(R.id.tv_time_value).text = timeValue
		rootView.findViewById<SPLTextView>(R.id.tv_distance_value).text = "${(trackInfo!!.distance / 1000 * 1000.0).roundToInt() / 1000.0} km"
		// Rounds to two decimals: a pace of 2.3456 becomes 234.56, rounds to 235 and shows as 2.35
		// m/s.
		rootView.findViewById<SPLTextView>(R.id.tv_pace_value).text = "${(trackInfo!!.pace * 100.0).roundToInt() / 100.0} m/s"
		rootView.findViewById<SPLTextView>(R.id.tv_calorie_value).text = "${trackInfo!!.burnCalorie} Cal"

		rootView.findViewById<SPLEditText>(R.id.edt_title).setText(trackInfo!!.title.toString())
		rootView.findViewById<SPLTextView>(R.id.tv_title).text = trackInfo!!.title.toString()

		// If the map is not ready yet, the getMapAsync callback in onViewCreated draws the markers
		// and route when it arrives.
		if(map != null)
		{
			createStartEndMarkers()
			zoomToSeeWholeTrack()
		}
	}

	private fun createStartEndMarkers()
	{
		// Nothing is drawn until both the map and a non-empty location list exist.
		map?: return
		val locations = this.locations?: return
		if(locations.isEmpty())
			return

		//add start point
		val position1 = locations.first()
		// The first point gets the icon of the start type; the last point at 198 gets the end
		// icon, so a single point gets both markers.
		TrackingUtility.createMarker(
			requireContext(),
			LatLng(position1.latitude, position1.longitude),
			FunRunStartType.getLogoId(startType),
			R.color.slc_ic10,
			map!!)

		//add end point
		val position2 = locations.last()
		TrackingUtility.createMarker(
			requireContext(),
			LatLng(position2.latitude, position2.longitude),
			R.drawable.ic_marker_end,
			R.color.slc_pc10,
			map!!)
	}


	private fun fetchData() {
		// The loading indicator is cleared by the presenter through the delegate's hideLoading.
		showLoading()
		presenter.getTrack(trackId)
	}



	private fun initListeners() {
		rootView.findViewById<SPLButton>(R.id.sp0051_btn_back).setOnClickListener {
			onBackPressed()
		}

		rootView.findViewById<SPLButton>(R.id.btn_discard).setOnClickListener {
			showCancelTrackingDialog()
		}

		rootView.findViewById<SPLButton>(R.id.btn_save).setOnClickListener {
			// The title is trimmed, and a blank title stops the save with an error message before
			// anything is sent.
			val title = rootView.findViewById<SPLEditText>(R.id.edt_title).text.toString().trim()
			if(title.isEmpty())
			{
				showMessage(getString(R.string.SP0051ErrorEnterTitle))
				return@setOnClickListener
			}
			// The title is written into trackInfo before addTrack, so the stored track carries it;
			// if locations is null, no request is made.
			trackInfo?.title = title
			rootView.findViewById<SPLTextView>(R.id.tv_title).text = title

			trackInfo?.let {trackInfo ->
				locations?.let {locations ->
					showLoading()
					presenter.addTrack(trackInfo, locations)
				}
			}
		}

		rootView.findViewById<SPLButton>(R.id.btn_share).setOnClickListener {

			// briefly show the map snapshot so it is part of the captured view
			val callback = object : GoogleMap.SnapshotReadyCallback {
				override fun onSnapshotReady(mapViewImageBitmap: Bitmap?) {
					rootView.findViewById<ShapeableImageView>(R.id.map_view_image).setImageBitmap(mapViewImageBitmap)
					rootView.findViewById<ShapeableImageView>(R.id.map_view_image).visibility = View.VISIBLE
					submitImage()
					// submitImage runs synchronously above, so the page bitmap is already captured
					// and the still image can be hidden again.
					rootView.findViewById<ShapeableImageView>(R.id.map_view_image).visibility = View.INVISIBLE
				}
			}
			map!!.snapshot(callback)

		}


		// Back button pressed
		val onBackPressedCallback = object : OnBackPressedCallback(true) {
			override fun handleOnBackPressed() {
				//handle click
				this@SP0051FR.onBackPressed()
			}
		}
		//handle backpress callback in fragment
		(requireActivity().onBackPressedDispatcher).addCallback(viewLifecycleOwner, onBackPressedCallback)
	}

	/**
	 * Returns without opening the menu if the page could not be rendered to a bitmap.
	 */
	internal fun submitImage() {
		//get image from SP0051FR
		val bitmap = SM.FILE.viewToBitmap(rootView.findViewById<ConstraintLayout>(R.id.sp0051_container))
			?: return

		//show menu
		showMenu(bitmap)

	}

	private fun shareImageToProfile(bitmap: Bitmap) {
		val imageName = "send_post_target_image"
		// The post screen is opened only when the bitmap was written under this fixed name; its
		// caption and service id come from trackInfo.
		val result = SM.FILE.saveBitmapToFile(bitmap, imageName)
		if(result)
		{
			//show send post activity
			val intent = Intent(context, SP0015AC::class.java)
			intent.putExtra("send_post_target_caption", trackInfo!!.title)
			intent.putExtra("send_post_target_service_type", EnumServiceType.FunRun.value)
			intent.putExtra("send_post_target_service_id", trackInfo!!.trackId)
			requireActivity().startActivity(intent)
		}
	}

	private fun shareImageToExternalApp(bitmap: Bitmap) {

		// Without a uri for the bitmap, no share chooser is shown.
		val uri = SM.FILE.generateImageUriFromBitmap(bitmap) ?: return

		val intent =  Intent()
		intent.action = Intent.ACTION_SEND
		//add uri to intent
		intent.putExtra(Intent.EXTRA_STREAM, uri)
		intent.type = "image/*"
		startActivity(Intent.createChooser(intent, null))
	}





	private fun setupMenuBottomSheet()
	{
		menuBottomSheet = rootView.findViewById(R.id.layout_sp0046_share_menu_sheet)
		val bottomSheetHelper = BottomSheetHelper(menuBottomSheet)

		rootView.findViewById<View>(R.id.dim_background).setOnClickListener { hideMenu() }
		bottomSheetBehavior = bottomSheetHelper.setupBottomSheet(rootView.findViewById<View>(R.id.dim_background))
	}


	private fun showMenu(bitmap: Bitmap) {

		// The listeners are set again on every call so that they capture the bitmap from the
		// latest snapshot.
		menuBottomSheet.findViewById<LinearLayout>(R.id.sp0046_menu_cancel_btn).setOnClickListener {
			hideMenu()
		}

		menuBottomSheet.findViewById<LinearLayout>(R.id.sp0046_menu_share_on_profile_btn).setOnClickListener {
			shareImageToProfile(bitmap)
			hideMenu()
		}

		menuBottomSheet.findViewById<LinearLayout>(R.id.sp0046_menu_share_to_external_app_btn).setOnClickListener {
			shareImageToExternalApp(bitmap)
			hideMenu()
		}

		//open menu
		bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
	}
	private fun hideMenu()
	{
		bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
	}

	private fun onBackPressed(){
		// The menu is checked first; the isInitialized test covers a back press while the track is
		// still loading, before setupMenuBottomSheet has run. Unsaved tracks ask for confirmation;
		// saved ones close directly.
		if(::bottomSheetBehavior.isInitialized && bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
		{
			hideMenu()
		}
		else if(trackId == 0)
		{
			showCancelTrackingDialog()
		}
		else
		{
			finishPage()
		}
	}

	private fun showCancelTrackingDialog(){
		// Yes closes the page without saving; Cancel or a tap outside keeps the user on it.
		AlertDialog.Builder(requireContext())
			.setMessage(getString(R.string.SP0051DicardTrackMessage))
			.setIcon(R.drawable.ic_close_black_24dp)
			.setPositiveButton(R.string.Yes){_, _ ->
				finishPage()
			}
			.setNegativeButton(R.string.Cancel){dialog, _ ->
				dialog.dismiss()
			}
			.setCancelable(true)
			.create()
			.show()
	}




	/**
	 * Besides fitting the camera, this draws the red route line, so it runs after data and map are
	 * both present.
	 */
	private fun zoomToSeeWholeTrack() {
		map?: return
		val locations = this.locations?: return
		if(locations.isEmpty())
			return

		val bounds = LatLngBounds.Builder()
		for (position in locations) {
			bounds.include(LatLng(position.latitude, position.longitude))
		}

		map!!.addPolyline(
			PolylineOptions()
				.color(Color.RED)
				.width(16f)
				.addAll(locations.map { LatLng(it.latitude, it.longitude) })
		)

		// Padding is 5 percent of the map height: an 800 px tall map gets 40 px around the route
		// bounds.
		map!!.moveCamera(
			CameraUpdateFactory.newLatLngBounds(
				bounds.build(),
				rootView.findViewById<MapView>(R.id.map_view).width,
				rootView.findViewById<MapView>(R.id.map_view).height,
				(rootView.findViewById<MapView>(R.id.map_view).height * 0.05f).toInt()
			)
		)
	}

	/**
	 * Each lifecycle override forwards the matching event to the MapView, which needs these calls
	 * to run its map.
	 */
	override fun onResume() {
		super.onResume()
		rootView.findViewById<MapView>(R.id.map_view)?.onResume()
	}


	override fun onStart()
	{
		super.onStart()
		rootView.findViewById<MapView>(R.id.map_view)?.onStart()
	}

	override fun onStop()
	{
		super.onStop()
		rootView.findViewById<MapView>(R.id.map_view)?.onStop()
	}

	override fun onPause()
	{
		super.onPause()
		rootView.findViewById<MapView>(R.id.map_view)?.onPause()
	}

	override fun onLowMemory()
	{
		super.onLowMemory()
		rootView.findViewById<MapView>(R.id.map_view)?.onLowMemory()
	}

	override fun onSaveInstanceState(outState: Bundle)
	{
		super.onSaveInstanceState(outState)
		rootView.findViewById<MapView>(R.id.map_view)?.onSaveInstanceState(outState)
	}

	override fun onDestroyView()
	{
		// The map is destroyed before the base view teardown.
		rootView.findViewById<MapView>(R.id.map_view)?.onDestroy()
		super.onDestroyView()
	}


	/**
	 * Receives presenter results and routes them back into the fragment's state and views.
	 */
	inner class SP0051VPDelegateImpl : SP0051VPDelegate
	{
		// Giving the fragment and trackInfo the new id makes back close the page directly and
		// switches toggleButtons to the saved layout.
		override fun presenterAddSuccess(trackId: Int) {
			this@SP0051FR.trackId = trackId
			trackInfo!!.trackId = trackId

			toggleButtons()
		}

		override fun presenterGetFullTrackSuccess(
			trackInfo: FunRunTrackInfo,
			locations: ArrayList<FunRunLocationInfo>
		) {
			// The loaded track replaces all three fields before initComponents fills the views and
			// draws on the map if it is ready.
			this@SP0051FR.trackId = trackInfo.trackId
			this@SP0051FR.trackInfo = trackInfo
			this@SP0051FR.locations = locations

			initComponents()
		}

		override fun presenterGetFullTrackFailed() {
			// A failed load closes the page, since there is nothing to show.
			finishPage()
		}

		override fun hideLoading() {
			this@SP0051FR.hideLoading()
		}

		override fun showMessage(text: String, title: String, messageType: MessageType) {
			this@SP0051FR.showMessage(text, title, messageType)
		}


	}

}
