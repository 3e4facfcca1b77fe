// Stand-in for CameraX's ProcessCameraProvider (no camera runs here). The camera sees the Bitmap set in
// ProcessCameraProvider.cameraImage by a test, or else the image file named by the JVM system property
// "camera.image"; with neither, it sees nothing and delivers no frames.
package androidx.camera.lifecycle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {
    private val bound = LinkedHashMap<UseCase, LifecycleOwner>()
    private val main = Handler(Looper.getMainLooper())

    /** One frame every FRAME_MS while a bound owner is at least started. */
    private val frames = object : Runnable {
        override fun run() {
            val image = cameraImage ?: System.getProperty("camera.image")?.let { BitmapFactory.decodeFile(it) }
            if (image != null) {
                bound.filterValues { it.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) }
                    .keys.toList().forEach { it.onFrame(image) }
            }
            if (bound.isNotEmpty()) main.postDelayed(this, FRAME_MS)
        }
    }

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase) {
        useCases.forEach { bound[it] = owner }
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) useCases.forEach { bound.remove(it) }
        })
        main.removeCallbacks(frames)
        main.postDelayed(frames, FRAME_MS)
    }

    fun unbindAll() {
        bound.clear()
        main.removeCallbacks(frames)
    }

    companion object {
        private const val FRAME_MS = 100L
        private val instance by lazy { ProcessCameraProvider() }

        /** What the camera sees; set by a test. */
        @JvmStatic var cameraImage: Bitmap? = null

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(instance)
    }
}
