package app.cyrilix.de.base.utils.helpers

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

/**
 * Short fades for overlays and bars, and a looping blink for progress icons (stopped with
 * View.clearAnimation()).
 */
object ViewAnimation {
    private const val DURATION = 200L

    fun showIn(view: View) {
        view.animate().cancel()
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(DURATION).start()
    }

    fun showOut(view: View) {
        view.animate().cancel()
        view.animate().alpha(0f).setDuration(DURATION).withEndAction {
            view.visibility = View.GONE
            view.alpha = 1f
        }.start()
    }

    fun startBlinkAnim(view: View) {
        val blink = AlphaAnimation(1f, 0.2f)
        blink.duration = 500
        blink.repeatMode = Animation.REVERSE
        blink.repeatCount = Animation.INFINITE
        view.startAnimation(blink)
    }
}
