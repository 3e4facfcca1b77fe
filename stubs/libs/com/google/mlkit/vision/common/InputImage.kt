// Stand-in for ML Kit's InputImage (ML Kit needs Play Services or an Android-only native library): keeps the
// luminance (Y plane) of a camera image, which is what barcode reading looks at.
package com.google.mlkit.vision.common

import android.media.Image

class InputImage private constructor(
    internal val luminance: ByteArray,
    val width: Int,
    val height: Int,
    val rotationDegrees: Int
) {
    companion object {
        /** Reads the Y plane of a YUV_420_888 image row by row. */
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage {
            val plane = image.planes[0]
            val buffer = plane.buffer.duplicate()
            val y = ByteArray(image.width * image.height)
            for (row in 0 until image.height) {
                for (col in 0 until image.width) {
                    y[row * image.width + col] = buffer.get(row * plane.rowStride + col * plane.pixelStride)
                }
            }
            return InputImage(y, image.width, image.height, rotationDegrees)
        }
    }
}
