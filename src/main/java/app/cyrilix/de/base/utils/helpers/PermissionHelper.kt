/*
 * Wraps Dexter permission requests for location, external storage writes and the camera. Each
 * outcome is reported through a PermissionRequestCallback. When Android asks for a rationale, the
 * request simply continues, so the system prompt shows without an explanation. A Dexter error
 * shows a generic message and calls neither onGrant nor onDenied. onSameThread makes Dexter call
 * the listener on the thread that ran check.
 */
package app.cyrilix.de.base.utils.helpers

import android.Manifest
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.ActivityBase
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.karumi.dexter.listener.single.PermissionListener

class PermissionHelper {

    companion object {
        /**
         * Asks for coarse and fine location together. onGrant runs only when both are granted; one
         * denial, or a null report, leads to onDenied.
         */
        fun requestLocationPermissions(activity: ActivityBase, permissionRequestCallback: PermissionRequestCallback) {
            Dexter.withActivity(activity!!)
                .withPermissions(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        if (report?.areAllPermissionsGranted() == true) {
                            permissionRequestCallback.onGrant()
                        } else {
                            permissionRequestCallback.onDenied()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissions: List<PermissionRequest?>?,
                        token: PermissionToken?
                    ) {
                        // Proceeds straight to the system prompt without showing any rationale.
                        token?.continuePermissionRequest()
                    }
                }).withErrorListener { error ->
                    val msg = activity.getString(R.string.PermissionRequestError)
                    activity.showMessage(msg)
                }
                .onSameThread()
                .check()
        }


        /**
         * Single-permission variant for WRITE_EXTERNAL_STORAGE, with the same rationale and error
         * handling.
         */
        fun requestStoragePermission(activity: ActivityBase, permissionRequestCallback: PermissionRequestCallback) {
            Dexter.withActivity(activity!!)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        permissionRequestCallback.onGrant()
                    }


                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                        permissionRequestCallback.onDenied()
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permission: PermissionRequest?,
                        token: PermissionToken?
                    ) {
                        token?.continuePermissionRequest()
                    }
                }).withErrorListener { error ->
                    val msg = activity.getString(R.string.PermissionRequestError)
                    activity.showMessage(msg)
                }
                .onSameThread()
                .check()
        }

        /**
         * Single-permission variant for CAMERA, with the same rationale and error handling.
         */
        fun requestCameraPermission(activity: ActivityBase, permissionRequestCallback: PermissionRequestCallback) {
            Dexter.withActivity(activity!!)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        permissionRequestCallback.onGrant()
                    }


                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                        permissionRequestCallback.onDenied()
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permission: PermissionRequest?,
                        token: PermissionToken?
                    ) {
                        token?.continuePermissionRequest()
                    }
                }).withErrorListener { error ->
                    val msg = activity.getString(R.string.PermissionRequestError)
                    activity.showMessage(msg)
                }
                .onSameThread()
                .check()
        }



    }
}
