// Stand-in for play-services-maps' MapView (its renderer lives in the Play Services app): a plain view that
// draws the GoogleMap's markers and lines on a blank background, pans on drag and reports taps as map clicks.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import kotlin.math.abs

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val map = GoogleMap(this)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    init {
        setWillNotDraw(false)
    }

    /**
     * Hands the map over on the main looper, as the real view does once its renderer is ready; the camera then
     * settles where it stands and the camera-idle listener fires once, as after the real map's first layout.
     */
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map); map.moveEnded() }
    }

    // The stand-in has no renderer to start, stop or restore: the lifecycle calls have nothing to do.
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
    fun onLowMemory() {}
    fun onSaveInstanceState(outState: Bundle) {}

    private val density get() = resources.displayMetrics.density
    private val world get() = Mercator.worldSize(map.cameraPosition.zoom, density)
    private fun screenX(p: LatLng) = (Mercator.x(p) - Mercator.x(map.cameraPosition.target)) * world + width / 2.0
    private fun screenY(p: LatLng) = (Mercator.y(p) - Mercator.y(map.cameraPosition.target)) * world + height / 2.0
    private fun latLngAt(x: Float, y: Float) = Mercator.latLng(
        Mercator.x(map.cameraPosition.target) + (x - width / 2.0) / world,
        Mercator.y(map.cameraPosition.target) + (y - height / 2.0) / world
    )

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8))
        paint.style = Paint.Style.STROKE
        for (line in map.polylines) {
            paint.color = line.color
            paint.strokeWidth = line.width
            line.points.zipWithNext { a, b ->
                canvas.drawLine(screenX(a).toFloat(), screenY(a).toFloat(), screenX(b).toFloat(), screenY(b).toFloat(), paint)
            }
        }
        paint.style = Paint.Style.FILL
        paint.color = Color.RED
        for (marker in map.markers) {
            val x = screenX(marker.position).toFloat()
            val y = screenY(marker.position).toFloat()
            val icon = marker.icon?.bitmap
            if (icon == null) {
                canvas.drawCircle(x, y, 8 * density, paint)
            } else {
                canvas.save()
                canvas.rotate(marker.rotation, x, y)
                canvas.drawBitmap(icon, x - icon.width / 2f, y - icon.height / 2f, null)
                canvas.restore()
            }
        }
    }

    /** A drag pans the camera (when scroll gestures are on); a tap is a map click. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val slop = ViewConfiguration.get(context).scaledTouchSlop
                if (!dragging && map.uiSettings.isScrollGesturesEnabled &&
                    (abs(event.x - downX) > slop || abs(event.y - downY) > slop)) {
                    dragging = true
                    map.moveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
                }
                if (dragging) {
                    map.setCamera(CameraPosition(latLngAt(width / 2f - (event.x - downX), height / 2f - (event.y - downY)), map.cameraPosition.zoom))
                    downX = event.x
                    downY = event.y
                }
            }
            MotionEvent.ACTION_UP -> if (dragging) map.moveEnded() else map.click(latLngAt(event.x, event.y))
        }
        return true
    }
}
