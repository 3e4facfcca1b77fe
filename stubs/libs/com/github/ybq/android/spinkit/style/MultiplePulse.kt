// Stand-in for SpinKit's MultiplePulse (Android-SpinKit, not served): three rings that grow and fade in turn.
package com.github.ybq.android.spinkit.style

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock

class MultiplePulse : Drawable(), Animatable {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var running = false
    private val frame = Runnable { invalidateSelf() }

    override fun draw(canvas: Canvas) {
        val radius = minOf(bounds.width(), bounds.height()) / 2f
        val now = SystemClock.uptimeMillis()
        for (i in 0 until 3) {
            val phase = ((now + i * PERIOD / 3) % PERIOD) / PERIOD.toFloat()
            paint.alpha = ((1 - phase) * 255).toInt()
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * phase, paint)
        }
        if (running) scheduleSelf(frame, now + 16)
    }

    override fun start() {
        running = true
        invalidateSelf()
    }

    override fun stop() {
        running = false
        unscheduleSelf(frame)
    }

    override fun isRunning() = running
    /**
     * Draw overwrites paint.alpha for every ring, so an alpha set here is lost in this stub,
     * unlike a Drawable honouring setAlpha across its drawing.
     */
    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    @Deprecated("Deprecated in Drawable") override fun getOpacity() = PixelFormat.TRANSLUCENT

    private companion object {
        const val PERIOD = 1200L
    }
}
