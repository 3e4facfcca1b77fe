/*
 * Debounces typing: each edit cancels the pending timer and schedules onTextChanged(text) 800 ms
 * later, so only a pause delivers the text.
 */
package app.cyrilix.de.base.utils

import android.text.Editable
import android.text.TextWatcher

import java.util.Timer
import java.util.TimerTask

abstract class TimerTextWatcher : TextWatcher{

    var timer = Timer()
    private val Delay: Long = 800

    override fun afterTextChanged(s: Editable?) {

        timer.cancel()
        // A cancelled Timer cannot schedule again; the callback runs on this Timer's thread, not
        // the UI thread.
        timer = Timer()
        timer.schedule(
            object : TimerTask() {
                override fun run() {
                    onTextChanged(s.toString())
                }
            },
            Delay
        )
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    abstract fun onTextChanged(text: String)

}
