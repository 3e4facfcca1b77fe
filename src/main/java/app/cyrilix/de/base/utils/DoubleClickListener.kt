/*
 * Detects double clicks by comparing each click's time with the previous click's time, and
 * subclasses receive only onDoubleClick.
 */
package app.cyrilix.de.base.utils

import android.view.View

abstract class DoubleClickListener : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(v: View?) {
        val clickTime = System.currentTimeMillis()
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            onDoubleClick(v)
            // Resetting to 0 makes a third quick click start a new pair instead of firing again.
            lastClickTime = 0
            return
        }
        lastClickTime = clickTime
    }

    abstract fun onDoubleClick(v: View?)

    companion object {
        private const val DOUBLE_CLICK_TIME_DELTA: Long = 300//milliseconds
    }
}
