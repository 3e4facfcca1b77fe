/*
 * Shows a live preview from the back camera and returns the first barcode it decodes to the
 * calling screen. onCreate creates a single-thread executor and requests camera permission. On
 * grant, startCamera binds a preview and a QrCodeAnalyzer running on that executor to this
 * activity's lifecycle. On denial, a dialog offers a retry or closes the screen. The first result
 * shuts the executor down, sets RESULT_OK with the decoded value under "barcode_scanning_result"
 * and finishes.
 */
package app.cyrilix.de.base.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import app.cyrilix.de.R
import app.cyrilix.de.base.utils.helpers.PermissionHelper
import app.cyrilix.de.base.utils.helpers.PermissionRequestCallback
import app.cyrilix.de.base.utils.helpers.QrCodeAnalyzer
import app.cyrilix.de.base.widgets.SPLButton

import com.google.mlkit.vision.barcode.common.Barcode

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BarcodeScannerActivity : ActivityBase() {

    // -------------------------------------------------------------
    // region ### Properties ###
    // endregion
    // -------------------------------------------------------------

    internal lateinit var cameraExecutor: ExecutorService

    // -------------------------------------------------------------
    // region ### View Controller Methods ###
    // endregion
    // -------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_scanner)
        // The executor is created before initComponents, so it exists when startCamera hands it to
        // the analyzer.
        cameraExecutor = Executors.newSingleThreadExecutor()
        this.initComponents()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shutting down an executor already stopped by a scan result has no further effect.
        cameraExecutor.shutdown()
    }

    // -------------------------------------------------------------
    // region ### View(s) setup ###
    // endregion
    // -------------------------------------------------------------

    private fun initComponents() {
        this.checkCameraPermission()
        this.findViewById<SPLButton>(R.id.back_btn).setOnClickListener { this.finish() }
    }

    private fun checkCameraPermission() {
        PermissionHelper.requestCameraPermission(this, object : PermissionRequestCallback {
            override fun onGrant() {
                startCamera()
            }

            override fun onDenied() {
                // Cancel finishes without calling setResult, so the caller receives
                // RESULT_CANCELED.
                AlertDialog.Builder(this@BarcodeScannerActivity)
                    .setTitle(getString(R.string.PermissionRequestError))
                    .setMessage(getString(R.string.CameraPermissionNeeded))
                    .setPositiveButton(R.string.RetryRequest) { dialog, _ ->
                        checkCameraPermission()
                        // Retry runs the permission request again through the same callback, so a
                        // later grant still starts the camera.
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.Cancel) { _, _ ->
                        finish()
                    }
                    .setCancelable(true)
                    .create()
                    .apply {
                        // getButton returns null before show, so the negative button is recolored
                        // only afterwards; the back key can still cancel the dialog, but taps
                        // outside it cannot.
                        show()
                        setCanceledOnTouchOutside(false)
                        getButton(DialogInterface.BUTTON_NEGATIVE)
                            .setTextColor(ActivityCompat.getColor(this@BarcodeScannerActivity, R.color.slc_pc10))
                    }
            }
        })
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            // The listener runs on the main thread after the future completes, so get returns
            // without waiting and the view lookup runs on the UI thread.
            val cameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(
                    findViewById<PreviewView>(R.id.preview_view).surfaceProvider
                )
            }

            // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so only the
            // newest frame waits to be analyzed.
            val imageAnalysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
                .apply {
                    setAnalyzer(cameraExecutor, object : QrCodeAnalyzer() {
                        override fun barcodeResult(barcode: Barcode) {
                            // Shutting down the executor means it accepts no further analysis
                            // tasks after the first result.
                            cameraExecutor.shutdown()

                            val resultIntent = Intent()
                            resultIntent.putExtra("barcode_scanning_result", barcode.displayValue)
                            setResult(Activity.RESULT_OK, resultIntent)
                            finish()
                        }
                    })
                }

            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
            try {
                // unbindAll releases use cases bound earlier, for example after a repeated
                // permission grant, before preview and analysis are bound together; a bind failure
                // is only printed and leaves the screen without a preview.
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }, ContextCompat.getMainExecutor(this))
    }
}
