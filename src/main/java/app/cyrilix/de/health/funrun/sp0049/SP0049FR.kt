/*
 * Shows the user's fun-run tracks in a list, above four activity tiles that start a tracking
 * session. When the view is created, the fragment builds a presenter with an inner delegate, wires
 * the tiles and the adapter, requests the track list and sets up a bottom-sheet menu for each
 * track. The presenter answers through the delegate, which appends fetched tracks or removes a
 * deleted one at an adapter position. Starting a session goes through a confirmation dialog, and
 * through a location permission page when access is missing; that page's OK result reopens the
 * tracker with the start type saved in a field. A back press first closes an expanded menu, and
 * only then leaves the page.
 */
package app.cyrilix.de.health.funrun.sp0049

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.health.FunRunTrackAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.health.FunRunStartType
import app.cyrilix.de.base.model.health.FunRunTrackInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.TrackingUtility
import app.cyrilix.de.base.utils.helpers.BottomSheetHelper
import app.cyrilix.de.base.widgets.SPLButton
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.imageview.ShapeableImageView

class SP0049FR : FragmentBase(), FunRunTrackAdapter.TrackActionsListener {
    private lateinit var rootView: View
    private lateinit var presenter: SP0049VP

    /** (1) for the recyclerView **/
    private val list: MutableList<FunRunTrackInfo> = mutableListOf()
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var trackMenuBottomSheet: LinearLayout
    /**
     * Stays null until initList creates it; the delete callback dereferences it with !!.
     */
    private var adapter: FunRunTrackAdapter? = null

    private val startTypes = mutableListOf(FunRunStartType.RUNNING, FunRunStartType.WALKING, FunRunStartType.HIKING, FunRunStartType.CYCLING)

    private lateinit var trackerLauncher: ActivityResultLauncher<Intent>
    /**
     * Set only just before the permission page is opened, and read back in the launcher's result
     * callback, which receives no start type of its own.
     */
    private lateinit var startType: FunRunStartType


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the fragment as owner ties the callback to the fragment's lifecycle, so it stops
        // firing once the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // The sheet is only built in onCreateView, so a back press that comes before
                    // that must not touch the lateinit behavior.
                    if (this@SP0049FR::bottomSheetBehavior.isInitialized) {
                        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                            hideTrackMenu()
                            return
                        }
                    }

                    // Disabling this callback before calling onBackPressed again lets the
                    // dispatcher fall through to the default handling instead of landing here a
                    // second time.
                    isEnabled = false
                    requireActivity().onBackPressed()
                }
            },
        )

        // The launcher is registered in onCreate because result launchers have to be registered
        // before the fragment is started.
        trackerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Marks the host activity's result as OK before the tracker is opened with the
                // start type saved earlier.
                requireActivity().setResult(Activity.RESULT_OK, Intent())
                FragmentLoader.HL.loadFunRunTracker(requireContext(), startType)
            }
        }
    }


    /** (2) Binding onCreateView **/
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.sp0049_fr, container, false)

        /** (3) Initialise the presenter **/
        if (!::presenter.isInitialized) {
            presenter = SP0049VP(this, SP0049VPDelegateImpl())
        }

        /** ( 4) Initialise views' components */
        initComponents()
        return rootView
    }

    /**
     * Declared inner so that presenter callbacks can change the fragment's list and adapter
     * directly.
     */
    inner class SP0049VPDelegateImpl : SP0049VPDelegate {
        override fun presenterDeleteSuccess(adapterPosition: Int) {
            this@SP0049FR.showMessage(getString(R.string.SP0049RemoveTrackSuccess), messageType = MessageType.Success)
            // The position is the one captured when the menu was opened; removing that index and
            // notifying that same index lets the RecyclerView animate a single removal.
            list.removeAt(adapterPosition)
            adapter!!.notifyItemRemoved(adapterPosition)
        }

        override fun presenterGetTrackListSuccess(fetchedList: List<FunRunTrackInfo>) {
            val wasEmpty = list.size == 0
            list.addAll(fetchedList)
            // Example: with 5 items already present and 3 fetched, the size becomes 8, insertStart
            // is 5 and rows 5 to 7 are announced as inserted. A list that was empty gets a full
            // refresh instead.
            val insertStart = list.size - fetchedList.size

            if (wasEmpty) adapter?.notifyDataSetChanged()
            else adapter?.notifyItemRangeInserted(insertStart, fetchedList.size)
        }

        override fun hideLoading() {
            this@SP0049FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0049FR.showMessage(text, title, messageType)
        }
    }


    /** (6) for all other components **/
    private fun initComponents() {
        // initList must run before fetchList so that the adapter already exists when the presenter
        // delivers the fetched tracks.
        initList()
        initListeners()
        fetchList()

        setupTrackMenuBottomSheet()
    }


    private fun setupTrackMenuBottomSheet() {
        trackMenuBottomSheet = rootView.findViewById(R.id.menu_sheet)
        val bottomSheetHelper = BottomSheetHelper(trackMenuBottomSheet)

        // The helper returns the behavior for the sheet, with the dim background view passed in
        // alongside it.
        bottomSheetBehavior = bottomSheetHelper.setupBottomSheet(rootView.findViewById(R.id.dim_background))
    }


     /**
      * Also called from the back-press callback and from every menu action, so the sheet closes
      * before the next screen or dialog appears.
      */
     fun hideTrackMenu() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }


    private fun showTrackMenu(trackId: Int, personId: Int, adapterPosition: Int) {
        trackMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_view_btn).setVisibility(View.VISIBLE)
        // Listeners are set again on each open so that the lambdas capture the current trackId and
        // position.
        trackMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_view_btn).setOnClickListener {
            hideTrackMenu()
            FragmentLoader.HL.loadFunRunTrackView(requireContext(), trackId)
        }

        // Delete is offered only when the track's owner matches the signed-in Auth.personId; for
        // any other owner the button is hidden.
        if (personId != Auth.personId) {
            trackMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_delete_btn).setVisibility(View.GONE)
        } else {
            trackMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_delete_btn).setVisibility(View.VISIBLE)
            trackMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_delete_btn).setOnClickListener {
                val dialog = AlertDialog.Builder(requireContext())
                    .setMessage(getString(R.string.SP0049RemoveTrack))
                    .setIcon(R.drawable.ic_close_black_24dp)
                    .setPositiveButton(R.string.Yes) { _, _ ->
                        showLoading("")
                        hideTrackMenu()
                        // The loading indicator shown above is cleared through the delegate's
                        // hideLoading once the presenter answers.
                        presenter.deleteTrack(trackId, adapterPosition)
                    }
                    .setNegativeButton(R.string.Cancel) { dialog1: DialogInterface, _: Int -> dialog1.dismiss() }
                    .setCancelable(true)
                    .create()
                dialog.show()
            }
        }

        trackMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_cancel_btn).setOnClickListener {
            hideTrackMenu()
        }

        // The sheet is expanded only after every button has been wired for the chosen track.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }


    /**
     *
     * Fetches the list of tracks from the presenter
     * */
    private fun fetchList() {
        // Stays visible until the presenter calls the delegate's hideLoading.
        showLoading()
        presenter.getTrackList()
    }

    private fun initListeners() {
        rootView.findViewById<SPLButton>(R.id.sp0049_btn_back).setOnClickListener {
            finishPage()
        }
    }


    /**
     *
     * Sets up the logos and handles click events for activity selection.
     * */
    private fun initList() {
        // Each tile is an included layout with its own iv_logo, so the logo is looked up inside
        // the tile view rather than at the root.
        rootView.findViewById<View>(R.id.vRunning).findViewById<ShapeableImageView>(R.id.iv_logo)
            .setImageResource(FunRunStartType.getLogoButtonId(FunRunStartType.RUNNING))
        rootView.findViewById<View>(R.id.vRunning).setOnClickListener {
            loadFunRunTracker(FunRunStartType.RUNNING)
        }

        rootView.findViewById<View>(R.id.vWalking).findViewById<ShapeableImageView>(R.id.iv_logo)
            .setImageResource(FunRunStartType.getLogoButtonId(FunRunStartType.WALKING))
        rootView.findViewById<View>(R.id.vWalking).setOnClickListener {
            loadFunRunTracker(FunRunStartType.WALKING)
        }

        rootView.findViewById<View>(R.id.vHiking).findViewById<ShapeableImageView>(R.id.iv_logo)
            .setImageResource(FunRunStartType.getLogoButtonId(FunRunStartType.HIKING))
        rootView.findViewById<View>(R.id.vHiking).setOnClickListener {
            loadFunRunTracker(FunRunStartType.HIKING)
        }

        rootView.findViewById<View>(R.id.vCycling).findViewById<ShapeableImageView>(R.id.iv_logo)
            .setImageResource(FunRunStartType.getLogoButtonId(FunRunStartType.CYCLING))
        rootView.findViewById<View>(R.id.vCycling).setOnClickListener {
            loadFunRunTracker(FunRunStartType.CYCLING)
        }

        /** (5) Create and attach the adapter to the list **/
        adapter = FunRunTrackAdapter(requireContext(), list, this)

        /** Attach the adapter to the RecyclerView **/
        rootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     *
     * Asks for confirmation, then loads the FunRunTracker with the selected start type,
     * or opens the location permission page first if permissions or location services are missing.
     * */
    private fun loadFunRunTracker(startType: FunRunStartType) {
        // Nothing starts until the user confirms; the negative button only dismisses the dialog.
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.SP0049AreYouReady))
            .setPositiveButton(R.string.SP0049LetsStart) { _, _ ->
                if (TrackingUtility.hasLocationPermissions(requireContext()) && TrackingUtility.isLocationEnabled(requireContext())) {
                    FragmentLoader.HL.loadFunRunTracker(requireContext(), startType)
                } else {
                    // Saved here because the launcher callback gets only a result code and needs
                    // to know which activity to start.
                    this@SP0049FR.startType = startType
                    FragmentLoader.Authentication.loadBackgroundLocationAuthPage(requireContext(), trackerLauncher)
                }
            }
            .setNegativeButton(R.string.SP0049NotYet) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
            .setCancelable(true)
            .create()
            .show()
    }

    /**
     *
     * Opens the track menu with the "view" and "delete" actions for the selected track.
     * This function is part of the TrackActionsListener interface.
     * */
    override fun onMenuClick(track: FunRunTrackInfo, adapterPosition: Int) {
        // The track owner's id is passed along so that the menu can decide whether to offer
        // deletion.
        showTrackMenu(track.trackId, track.personId, adapterPosition)
    }

    companion object {
        @JvmStatic
        fun getInstance(): SP0049FR {
            // Creates a fresh fragment each time and passes no arguments.
            return SP0049FR()
        }
    }
}
