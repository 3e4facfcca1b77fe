// Stand-in for LightCompressor (JitPack only; its MediaCodec transcoding can't be rebuilt here): the video is copied
// unchanged to destPath (and to streamableDestPath when given), reporting start, progress and the outcome.
package com.abedelazizshe.lightcompressorlibrary

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.abedelazizshe.lightcompressorlibrary.config.Configuration
import java.io.File

interface CompressionListener {
    fun onStart()
    fun onSuccess()
    fun onFailure(failureMessage: String)
    fun onProgress(percent: Float)
    fun onCancelled()
}

enum class VideoQuality { VERY_HIGH, HIGH, MEDIUM, LOW, VERY_LOW }

object VideoCompressor {
    /** onStart, onSuccess and onFailure run on the main thread; onProgress on the copying thread. */
    @JvmStatic
    fun start(
        context: Context,
        srcPath: String?,
        destPath: String,
        streamableDestPath: String? = null,
        listener: CompressionListener,
        configureWith: Configuration
    ) {
        val main = Handler(Looper.getMainLooper())
        main.post { listener.onStart() }
        Thread {
            try {
                val source = File(srcPath ?: throw IllegalArgumentException("no source path"))
                val total = source.length().coerceAtLeast(1)
                var copied = 0L
                source.inputStream().use { input ->
                    File(destPath).outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            copied += read
                            listener.onProgress(copied * 100f / total)
                        }
                    }
                }
                streamableDestPath?.let { File(destPath).copyTo(File(it), overwrite = true) }
                main.post { listener.onSuccess() }
            } catch (e: Exception) {
                main.post { listener.onFailure(e.message ?: e.toString()) }
            }
        }.start()
    }
}
