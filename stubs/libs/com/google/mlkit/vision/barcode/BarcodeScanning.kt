// Stand-in for ML Kit's barcode scanning (BarcodeScanning, BarcodeScannerOptions, BarcodeScanner): QR codes are
// decoded for real with ZXing.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.qrcode.QRCodeMultiReader

class BarcodeScannerOptions private constructor(internal val formats: Set<Int>) {
    class Builder {
        private val formats = HashSet<Int>()

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int): Builder = apply {
            formats.add(format)
            formats.addAll(moreFormats.toList())
        }

        fun build() = BarcodeScannerOptions(formats)
    }
}

class BarcodeScanner internal constructor(private val options: BarcodeScannerOptions) {
    /** Finds every QR code in the image; the result listeners run on the main thread. */
    fun process(image: InputImage): Task<List<Barcode>> {
        if (Barcode.FORMAT_QR_CODE !in options.formats) return Tasks.forResult(emptyList())
        val source = PlanarYUVLuminanceSource(image.luminance, image.width, image.height, 0, 0, image.width, image.height, false)
        return try {
            val results = QRCodeMultiReader().decodeMultiple(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true))
            Tasks.forResult(results.map { Barcode(Barcode.FORMAT_QR_CODE, it.text, it.text) })
        } catch (e: NotFoundException) {
            Tasks.forResult(emptyList())
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    /** Nothing to release: ZXing holds no native resources. */
    fun close() {}
}

object BarcodeScanning {
    @JvmStatic fun getClient(options: BarcodeScannerOptions) = BarcodeScanner(options)
}
