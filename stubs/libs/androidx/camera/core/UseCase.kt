// Stand-in for CameraX (androidx.camera.core UseCase, CameraSelector, Preview): no camera runs here; the frames come
// from ProcessCameraProvider.cameraImage.
package androidx.camera.core

import android.graphics.Bitmap

/** Something bound to the camera that receives its frames. */
abstract class UseCase {
    internal abstract fun onFrame(frame: Bitmap)
}

class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector(1)
    }
}

/** Shows the frames on the surface provider set (a PreviewView's). */
class Preview private constructor() : UseCase() {
    fun interface SurfaceProvider {
        fun show(frame: Bitmap)
    }

    private var surfaceProvider: SurfaceProvider? = null

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    override fun onFrame(frame: Bitmap) {
        surfaceProvider?.show(frame)
    }

    class Builder {
        fun build() = Preview()
    }
}
