/*
 * Runs each CameraX frame through an ML Kit barcode scanner limited to QR codes and passes every
 * decoded code to a subclass through barcodeResult. The scan is asynchronous, so the frame stays
 * open until the scan task completes; frames without a media image are closed at once.
 */
package app.cyrilix.de.base.utils.helpers

import android.annotation.SuppressLint

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

abstract class QrCodeAnalyzer : ImageAnalysis.Analyzer {


    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(image: ImageProxy) {

        val mediaImage = image.image
        if (mediaImage != null) {
            val inputImage =
                InputImage.fromMediaImage(mediaImage, image.imageInfo.rotationDegrees)

            // A new scanner is built for every frame and closed again in the completion listener.
            val options = BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build()

            val scanner = BarcodeScanning.getClient(options)
            scanner.process(inputImage)
                .addOnSuccessListener {
                    // One frame can hold several QR codes, and barcodeResult is called once for
                    // each, in the order ML Kit returns them.
                    for (barcode in it) {
                            barcodeResult(barcode)
                    }
                }
                .addOnFailureListener {
                }
                .addOnCompleteListener {
                    scanner.close()
                    // Closed once the ML Kit task finishes; CameraX sends no new frame until each
                    // image is closed.
                    image.close()
                }
        } else {
            image.close()
        }
    }

    abstract fun barcodeResult(barcode: Barcode)
}
