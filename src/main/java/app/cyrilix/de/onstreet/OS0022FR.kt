/*
 * Shows one participation request and lets the user accept or reject it. getInstance hands the
 * request to the fragment, onCreateView creates a presenter with the inner delegate, and every
 * lifecycle event is passed on to the embedded MapView. For match requests the data moves as a
 * chain: getMatch, then the delegate stores the match and asks for the sport, then processMatch
 * sets the map marker, loads the team if needed, and initViews fills the screen. Accepting or
 * rejecting goes through a confirmation dialog to the presenter. The success callbacks hide the
 * action buttons, show a message and close the page.
 */
package app.cyrilix.de.onstreet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.enums.EnumTermsLinks
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.OSParticipantRequestStatus
import app.cyrilix.de.base.enums.onstreet.OSParticipantRequestTargetType
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.model.onstreet.OSMatchInfo
import app.cyrilix.de.base.model.onstreet.OSParticipantRequestInfo
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.model.onstreet.OSTeamInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.utils.helpers.BottomSheetHelper
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLAvatarView
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLTextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.checkbox.MaterialCheckBox

import de.hdodenhof.circleimageview.CircleImageView

class OS0022FR: FragmentBase() {

    /**
     * Created only in onCreateView. Every later use goes through ?., so a call made before then
     * does nothing.
     */
    private var presenter: OS0022VP? = null
    /**
     * Stays null until the getMapAsync callback runs. Until then, addMarker's camera and marker
     * calls do nothing.
     */
    private var googleMap: GoogleMap? = null
    private lateinit var rootView: View
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    /**
     * Must be set through getInstance before the view is created, because initComponents reads it
     * at once.
     */
    private lateinit var request: OSParticipantRequestInfo
    /**
     * Set only by getMatchSuccess, and sport only by getSportSuccess. Reading either one earlier
     * throws UninitializedPropertyAccessException, so processMatch and initViews run only at the
     * end of that chain.
     */
    private lateinit var match: OSMatchInfo
    private lateinit var sport: OSSportInfo

    companion object {
        fun getInstance(osParticipantRequestInfo: OSParticipantRequestInfo): OS0022FR {
            val fragment = OS0022FR()
            // The request is assigned straight to the field rather than passed as fragment
            // arguments.
            fragment.request = osParticipantRequestInfo
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.os0022_fr, container, false)

        // The null check keeps the same presenter if onCreateView runs again on this instance,
        // such as when the view is rebuilt from the back stack.
        if (presenter == null) {
            presenter = OS0022VP(requireContext(), OS0022VPDelegateImpl())
        }

        // Must come after inflation, since everything it does looks up views in rootView.
        initComponents()

        val mapView = rootView.findViewById<MapView>(R.id.map_view)
        // MapView needs its lifecycle forwarded by hand. It gets onCreate here, and onStart,
        // onResume, onPause, onStop, onLowMemory and onDestroy below.
        mapView?.onCreate(savedInstanceState)
        return rootView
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

    /**
     * The map is stopped before super, the reverse of onStart, where super runs first.
     */
    override fun onStop() {
        rootView.findViewById<MapView>(R.id.map_view)?.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // The MapView is destroyed here, when its view goes away, rather than in onDestroy.
        rootView.findViewById<MapView>(R.id.map_view)?.onDestroy()
        super.onDestroyView()
    }

    private fun initComponents() {
        setupTermsBottomSheet()
        // createdOn is stored in UTC and turned into local time before it is formatted.
        val date = DateHelper.server.timeUTCToLocal(request.createdOn)
        rootView.findViewById<SPLTextView>(R.id.request_date_tv).text =
            getString(R.string.OS0022RequestDateFormat, DateHelper.server.toDateTimeString(date))

        initListeners()
        fetchData()

        val mapView = rootView.findViewById<MapView>(R.id.map_view)
        mapView?.getMapAsync { googleMap ->
            this.googleMap  = googleMap
            val mapSettings = this.googleMap?.uiSettings
            mapSettings?.isZoomControlsEnabled = false
            this.googleMap?.uiSettings?.isMyLocationButtonEnabled = false
        }

        // A request whose status is no longer CREATED has been answered already. It shows only the
        // status button, and the terms block and the accept and reject buttons are hidden.
        toggleActionButtons(request.status != OSParticipantRequestStatus.CREATED.value)
    }

    private fun initListeners() {
        rootView.findViewById<SPLButton>(R.id.os0022_btn_back).setOnClickListener {
            finishPage()
        }

        rootView.findViewById<SPLTextView>(R.id.terms_tv).setOnClickListener {
            showTerms()
        }

        // Ticking the box hides the warning that acceptRequest shows when the terms were not
        // agreed to.
        rootView.findViewById<MaterialCheckBox>(R.id.terms_checkbox).setOnCheckedChangeListener { _, isChecked ->
            rootView.findViewById<LinearLayout>(R.id.terms_warn_lyt).visibility =
                if (isChecked) View.GONE else View.VISIBLE
        }

        rootView.findViewById<SPLButton>(R.id.accept_btn).setOnClickListener {
            acceptRequest()
        }

        rootView.findViewById<SPLButton>(R.id.reject_btn).setOnClickListener {
            rejectRequest()
        }

        rootView.findViewById<SPLAvatarView>(R.id.person_avatar).setOnClickListener {
            // Opens the profile of the user who made the request.
            FragmentLoader.SP.loadProfilePage(requireContext(), request.createdBy)
        }

        // The direction button has no action
        rootView.findViewById<SPLButton>(R.id.os0022_direction_btn).setOnClickListener {
        }
    }

    /**
     * One flag drives four views. True hides the terms block, accept and reject and shows
     * status_btn, and the default false does the opposite.
     */
    fun toggleActionButtons(statusDidChange: Boolean = false) {
        rootView.findViewById<LinearLayout>(R.id.terms_agreement_lyt).visibility =
            if (statusDidChange) View.GONE else View.VISIBLE

        rootView.findViewById<SPLButton>(R.id.accept_btn).visibility =
            if (statusDidChange) View.GONE else View.VISIBLE
        rootView.findViewById<SPLButton>(R.id.reject_btn).visibility =
            if (statusDidChange) View.GONE else View.VISIBLE
        rootView.findViewById<SPLButton>(R.id.status_btn).visibility =
            if (statusDidChange) View.VISIBLE else View.GONE
    }

    /**
     * Must run before showTerms or hideTerms, because it assigns the lateinit bottomSheetBehavior
     * they use.
     */
    private fun setupTermsBottomSheet() {
        // Bottom sheet behavior
        val bottomSheet = rootView.findViewById<LinearLayout>(R.id.terms_bottom_sheet)
        val bottomSheetHelper = BottomSheetHelper(bottomSheet)
        // Dimmed background
        val dimBackground = rootView.findViewById<View>(R.id.dim_background)
        // The helper ties the sheet to the dimmed background view and returns the behavior that is
        // kept for showing and hiding.
        bottomSheetBehavior = bottomSheetHelper.setupBottomSheet(dimBackground)

        //WebView settings
        bottomSheet.findViewById<WebView>(R.id.terms_web_view).webViewClient = WebViewClient()
        bottomSheet.findViewById<WebView>(R.id.terms_web_view).settings.loadWithOverviewMode = true
        bottomSheet.findViewById<WebView>(R.id.terms_web_view).settings.useWideViewPort = true
        // The terms page loads once at setup, so the sheet already has its content when it is
        // expanded.
        bottomSheet.findViewById<WebView>(R.id.terms_web_view).loadUrl(EnumTermsLinks.OSRequests.value)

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

    /**
     * The terms checkbox is checked only when Yes is pressed, not when the dialog opens. Without
     * it, nothing is sent to the presenter: the warning is shown, the page scrolls to it and a
     * message appears.
     */
    private fun acceptRequest() {
        val dialogAcceptRequest = AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.OS0022DialogTitle))
            .setMessage(R.string.OS0022RequestAcceptWarn)
            .setPositiveButton(R.string.Yes) { dialog, _ ->
                if (rootView.findViewById<MaterialCheckBox>(R.id.terms_checkbox)?.isChecked == true) {
                    showLoading(getString(R.string.PleaseWait))
                    // showLoading is paired with the delegate's hideLoading, which the presenter
                    // calls when it finishes.
                    presenter?.acceptRequest(request.participantRequestId)
                    dialog.dismiss()
                }
                else {
                    rootView.findViewById<LinearLayout>(R.id.terms_warn_lyt).visibility = View.VISIBLE
                    // post waits until the next layout pass, so terms_warn_lyt.bottom includes the
                    // layout that was just made visible.
                    rootView.findViewById<ScrollView>(R.id.scrollview).post {
                        rootView.findViewById<ScrollView>(R.id.scrollview).smoothScrollTo(0, rootView.findViewById<LinearLayout>(R.id.terms_warn_lyt).bottom)
                    }
                    showMessage(getString(R.string.TermsWarning), messageType = MessageType.Warning)
                    dialog.dismiss()
                }
            }
            .setNegativeButton(R.string.Cancel) { dialog, _ -> dialog.dismiss() }
            .setCancelable(true)
            .create()

        dialogAcceptRequest.show()
        // getButton can be called only after show(), because the dialog's buttons do not exist
        // before then.
        dialogAcceptRequest.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ActivityCompat.getColor(requireContext(), R.color.slc_pc10))
    }

    /**
     * Unlike accept, rejecting does not need the terms to be agreed to. Pressing Yes closes the
     * dialog by the AlertDialog default.
     */
    private fun rejectRequest() {
        val dialogRejectRequest = AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.OS0022DialogTitle))
            .setMessage(R.string.OS0022RequestRejectWarn)
            .setPositiveButton(R.string.Yes) { _, _ ->
                showLoading(getString(R.string.PleaseWait))
                presenter?.rejectRequest(request.participantRequestId)
            }
            .setNegativeButton(R.string.Cancel) { dialog, _ -> dialog.dismiss() }
            .setCancelable(true)
            .create()

        dialogRejectRequest.show()
        dialogRejectRequest.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ActivityCompat.getColor(requireContext(), R.color.slc_pc10))
    }

    // Data Managing
    private fun fetchData() {
        showDataLoading()
        // Only match-type requests start the match, sport and view chain. Team and cup requests
        // have no match to load, so they can be answered at once.
        if (request.targetType == OSParticipantRequestTargetType.MATCH.value) {
            // Starts the match, sport and view chain. Its result arrives in getMatchSuccess.
            presenter?.getMatch(request.targetId)
        } else {
            // For team and cup requests, initViews is never called, so the date, sport, title and
            // status text are not filled here.
            hideDataLoading()
        }
    }

    private fun fetchSportData() {
        // Reads match.sportId, so it is only called from getMatchSuccess, after match is set.
        presenter?.getSport(match.sportId)
    }

    private fun processMatch() {
        // Centers the map on the match at zoom 12 without animation.
        addMarker(match.lat, match.lon, 12, false)
        // Team matches load team A before drawing, while player matches draw at once. A
        // participantType that is neither leaves the progress bar showing, since initViews is not
        // called.
        if (match.participantType == OSParticipantType.TEAM.value) {
            rootView.findViewById<LinearLayout>(R.id.team_layout).visibility = View.VISIBLE
            presenter?.getTeam(match.participantA) {team ->
                initViews(team)
            }
        }
        else if (match.participantType == OSParticipantType.PLAYER.value) {
            rootView.findViewById<LinearLayout>(R.id.team_layout).visibility = View.GONE
            initViews()
        }
    }

    // Views Managing
    private fun initViews(team: OSTeamInfo? = null) {
        hideDataLoading()
        val date = DateHelper.server.timeUTCToLocal(match.matchDateTime)
        rootView.findViewById<SPLTextView>(R.id.date_tv).text = DateHelper.server.toDateShortString(date)
        rootView.findViewById<SPLTextView>(R.id.time_tv).text = DateHelper.server.toTimeShortString(date)
        rootView.findViewById<SPLTextView>(R.id.sport_name_tv).text = sport.title

        // The title is built from three parts that fill in at different times, some from
        // callbacks. showTitle redraws the whole sentence each time a part changes, so the order
        // the callbacks finish in does not matter. For a player match, the title reads " invited
        // you to play in a match." until the creator's displayName arrives and is put in front.
        var createdBy = ""
        var participant = "you"
        var target = ""
        val showTitle = { rootView.findViewById<SPLTextView>(R.id.request_title).text = "$createdBy invited $participant $target" }

        // The loadImage callback also supplies the creator's profile, which the title uses for the
        // name.
        rootView.findViewById<SPLAvatarView>(R.id.person_avatar).loadImage(
            request.createdBy,
            R.drawable.ic_user
        ) { personInfo ->
            createdBy = personInfo.displayName; showTitle()
        }

        if (team != null) {
            // Replaces "you" with the invited team's name once that team loads by
            // request.participantId.
            presenter?.getTeam(request.participantId) { participantTeam ->
                participant = "your " + participantTeam.fullName + " team"; showTitle()
            }
            rootView.findViewById<LinearLayout>(R.id.team_layout).visibility = View.VISIBLE
            rootView.findViewById<CircleImageView>(R.id.team_avatar).loadImage(requireContext(), Tools.createMediaLink(team.logo))
            rootView.findViewById<SPLTextView>(R.id.team_name_tv).text = team.fullName
            rootView.findViewById<LinearLayout>(R.id.team_layout).setOnClickListener {
                FragmentLoader.OS.loadOSTeamDetailPage(requireContext(), team)
            }

            // A TEAM target needs another team lookup and fills in later. MATCH and CUP targets
            // are set at once and shown by the showTitle call below.
            if (request.targetType == OSParticipantRequestTargetType.TEAM.value) {
                presenter?.getTeam(request.targetId) { targetTeam ->
                    target = "to playing for " + targetTeam.fullName; showTitle()
                }
            }

            else if (request.targetType == OSParticipantRequestTargetType.MATCH.value) {
                target = "to play in a match with team " + team.fullName
            }

            else if (request.targetType == OSParticipantRequestTargetType.CUP.value) {
                target = "to play in Cup"
            }

            // Draws the title with whatever parts are known now. The async callbacks above redraw
            // it when they return.
            showTitle()
        }

        else {
            target = "to play in a match."
            showTitle()
        }

        // ACCEPTED and REJECTED get their own labels, and any other status gets an empty text. The
        // button is visible only when the status is not CREATED.
        rootView.findViewById<SPLButton>(R.id.status_btn).text =
            when (request.status) {
                OSParticipantRequestStatus.ACCEPTED.value -> resources.getString(R.string.OS0022RequestAccept)
                OSParticipantRequestStatus.REJECTED.value -> resources.getString(R.string.OS0022RequestReject)
                else -> ""
            }
    }

    // Loading Managing
    private fun showDataLoading() {
        // Hides both the content and the buttons while loading, so the user cannot act on
        // half-loaded data. hideDataLoading brings back all three.
        rootView.findViewById<ProgressBar>(R.id.content_pb).visibility = View.VISIBLE
        rootView.findViewById<LinearLayout>(R.id.content_lyt).visibility = View.GONE
        rootView.findViewById<RelativeLayout>(R.id.btns_lyt).visibility = View.GONE
    }

    private fun hideDataLoading() {
        rootView.findViewById<ProgressBar>(R.id.content_pb).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.content_lyt).visibility = View.VISIBLE
        rootView.findViewById<RelativeLayout>(R.id.btns_lyt).visibility = View.VISIBLE
    }

    /**
     * zoom is given as an Int and turned into a float for the camera. animate picks an animated
     * camera move or a jump, and the marker goes at the same point either way.
     */
    private fun addMarker(lat: Double, lng: Double, zoom: Int, animate: Boolean) {
        val latLong = LatLng(lat, lng)
        val position = CameraUpdateFactory.newLatLngZoom(latLong, zoom.toFloat())
        if (animate) {
            googleMap?.animateCamera(position)
        } else {
            googleMap?.moveCamera(position)
        }
        googleMap?.addMarker(MarkerOptions().position(latLong))
    }

    /**
     * Receives the presenter's results and keeps the call order: getMatchSuccess asks for the
     * sport, and getSportSuccess then runs processMatch.
     */
    inner class OS0022VPDelegateImpl: OS0022VPDelegate {
        override fun getMatchSuccess(osMatchInto: OSMatchInfo) {
            match = osMatchInto
            fetchSportData()
        }

        override fun getSportSuccess(osSportInto: OSSportInfo) {
            sport = osSportInto
            processMatch()
        }

        /**
         * After the buttons change and the success message shows, the page closes.
         */
        override fun acceptRequestSuccess() {
            toggleActionButtons(true)
            this@OS0022FR.showMessage(getString(R.string.OS0022RequestAcceptMsg), messageType = MessageType.Success)
            finishPage()
        }

        override fun rejectRequestSuccess() {
            toggleActionButtons(true)
            this@OS0022FR.showMessage(getString(R.string.OS0022RequestRejectMsg), messageType = MessageType.Success)
            finishPage()
        }

        override fun hideLoading() {
            // The this@OS0022FR label sends the call to the fragment's own method. Without it, the
            // name would resolve to this delegate method and call itself forever.
            this@OS0022FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            // Uses the same label as hideLoading, so the call goes to the fragment's showMessage
            // and not back into this override.
            this@OS0022FR.showMessage(text, title, messageType)
        }
    }
}
