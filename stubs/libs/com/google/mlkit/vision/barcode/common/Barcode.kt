// Stand-in for ML Kit's Barcode (one code found in an image).
package com.google.mlkit.vision.barcode.common

class Barcode internal constructor(val format: Int, val rawValue: String?, val displayValue: String?) {
    companion object {
        const val FORMAT_QR_CODE = 256
    }
}
