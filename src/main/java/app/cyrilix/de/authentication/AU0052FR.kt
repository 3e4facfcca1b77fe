/*
 * Shows a screen whose Next button checks location access before closing the page with a result
 * for the hosting activity. onCreateView inflates the layout once and wires both buttons.
 * checkPermission then tests three cases in order: missing permissions start a request through
 * TrackingUtility, disabled location opens a dialog offering the system location settings, and
 * otherwise RESULT_OK is set and finishPage is called. Cancel only calls finishPage and sets no
 * result here.
 */
package app.cyrilix.de.authentication

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.utils.TrackingUtility
import app.cyrilix.de.base.widgets.SPLButton

class AU0052FR : FragmentBase() {

    /**
     * Assigned in onCreateView before initListeners runs; reading it earlier throws
     * UninitializedPropertyAccessException because it is lateinit.
     */
    private lateinit var rootView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.au0052_fr, container, false)

        // The listeners look their buttons up through rootView, so this call must come after the
        // inflate.
        initListeners()

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun initListeners() {
        rootView.findViewById<SPLButton>(R.id.btnCancel).setOnClickListener {
            finishPage()
        }

        rootView.findViewById<SPLButton>(R.id.btnNext).setOnClickListener {
            checkPermission()

        }
    }


    companion object {
        @JvmStatic
        fun newInstance() = AU0052FR().apply { }
    }

    private fun checkPermission() {
        if (!TrackingUtility.hasLocationFullPermissions(requireContext())) {
            TrackingUtility.requestFullPermissions(requireActivity())
        } else if (!TrackingUtility.isLocationEnabled(requireContext())) {
            // The negative button sets RESULT_CANCELED explicitly before closing, unlike the
            // Cancel button above.
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.gps_not_found_title)
                .setMessage(R.string.gps_not_found_message)
                .setPositiveButton(R.string.Yes) { _, _ ->
                    requireContext().startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }.setNegativeButton(R.string.No) { _, _ ->
                    requireActivity().setResult(RESULT_CANCELED, Intent())
                    finishPage()
                }.show()
            // The page stays open while the dialog shows, and Yes only opens location settings; it
            // neither finishes the page nor sets a result.
            return
        } else {
            (activity as BA0018AC).setResult(RESULT_OK, Intent())
            finishPage()
        }
    }

}
