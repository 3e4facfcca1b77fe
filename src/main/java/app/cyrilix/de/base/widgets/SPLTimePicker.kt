/*
 * Dialog fragment showing a TimePickerDialog in 12-hour mode, preset to the current hour and
 * minute. By default the chosen time is ignored.
 */
package app.cyrilix.de.base.widgets

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import app.cyrilix.de.R

import java.util.Calendar

class SPLTimePicker(
    private val listener: TimePickerDialog.OnTimeSetListener = TimePickerDialog.OnTimeSetListener { _, _, _ -> }
): DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = Calendar.getInstance()
        // Reads the time when the dialog is created, not when the fragment is constructed.
        return TimePickerDialog(
            activity,
            R.style.DialogTheme,
            listener,
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            false
        )
    }
}
