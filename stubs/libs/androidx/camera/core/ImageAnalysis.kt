// Stand-in for CameraX's ImageAnalysis, ImageProxy and ImageInfo: each camera frame goes to the analyzer on its
// executor, and the next frame only once the previous image is closed.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.Image
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

class ImageAnalysis private constructor() : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private var executor: Executor? = null
    private var analyzer: Analyzer? = null
    @Volatile private var busy = false

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    /** Frames that come while the analyzer still holds an image are dropped (keep-only-latest). */
    override fun onFrame(frame: Bitmap) {
        val analyzer = analyzer ?: return
        if (busy) return
        busy = true
        try {
            executor!!.execute { analyzer.analyze(ImageProxy(frame) { busy = false }) }
        } catch (e: RejectedExecutionException) {
            // The analyzer's executor is shut down: it takes no more frames.
        }
    }

    class Builder {
        fun setBackpressureStrategy(strategy: Int): Builder = this
        fun build() = ImageAnalysis()
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
    }
}

class ImageInfo internal constructor(val rotationDegrees: Int)

/** One camera frame, offered as a YUV_420_888 media image as a real camera gives it. */
class ImageProxy internal constructor(frame: Bitmap, private val onClose: () -> Unit) {
    val imageInfo = ImageInfo(0)
    val image: Image? = YuvImage(frame)

    fun close() {
        image?.close()
        onClose()
    }
}

private class YuvImage(frame: Bitmap) : Image() {
    private val w = frame.width
    private val h = frame.height
    private val planes: Array<Image.Plane>

    init {
        val argb = IntArray(w * h)
        frame.getPixels(argb, 0, w, 0, 0, w, h)
        // BT.601 luma; the chroma planes are neutral grey, which no reader of luminance looks at.
        val y = ByteArray(w * h) { i ->
            val c = argb[i]
            ((299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000).toByte()
        }
        val chroma = ByteArray(((w + 1) / 2) * ((h + 1) / 2)) { 128.toByte() }
        planes = arrayOf(YuvPlane(y, w), YuvPlane(chroma, (w + 1) / 2), YuvPlane(chroma.copyOf(), (w + 1) / 2))
    }

    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getWidth() = w
    override fun getHeight() = h
    override fun getTimestamp() = 0L
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes() = planes
    override fun close() {}

    private class YuvPlane(private val data: ByteArray, private val rowStride: Int) : Image.Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(data)
    }
}
