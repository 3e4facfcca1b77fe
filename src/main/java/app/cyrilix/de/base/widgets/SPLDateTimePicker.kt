package app.cyrilix.de.base.widgets

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.DatePicker
import android.widget.TimePicker

import androidx.fragment.app.DialogFragment

import app.cyrilix.de.R

import java.util.Calendar

/**
 * Initialize a new instance of DatePickerDialog.
 *
 * @param activity - An activity for initialize dialog
 * @param listener - An OnDateTimeSetListener to get callBacks for selected date and time.
 * @param year  - A year to open picker with it
 * @param month - An indexed month (begins at zero)
 * @param day - A Day of month
 * @param hour - A hour of day
 * @param minute - Min of hour
 */
class SPLDateTimePicker(private val activity: Activity, private val listener: OnDateTimeSetListener, private var year: Int, private var month: Int, private var day: Int, private var hour: Int, private var minute: Int) : DialogFragment(), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Callbacks for the selected date and time.
     */
    interface OnDateTimeSetListener {
        fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int)
        fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int)
    }

    /**
     * The dialog is built at construction, so setMinDate and setMaxDate work before the fragment
     * is shown.
     */
    private var dialog: DatePickerDialog = DatePickerDialog(activity, R.style.DialogTheme)
    /**
     * A 0 in any field takes today's value. Month 0, January, is replaced as well.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = Calendar.getInstance()
        if (year == 0) {
            year = calendar[Calendar.YEAR]
        }
        if (month == 0) {
            month = calendar[Calendar.MONTH] // starts at zero
        }
        if (day == 0) {
            day = calendar[Calendar.DAY_OF_MONTH]
        }
        dialog.setOnDateSetListener(this)
        dialog.datePicker.updateDate(year, month, day)
        return dialog
    }

    fun setMinDate(minDate: Long) {
        dialog.datePicker.minDate = minDate
    }

    fun setMaxDate(maxDate: Long) {
        dialog.datePicker.maxDate = maxDate
    }

    /**
     * The date goes to the listener first, then a time picker opens. Its result arrives through
     * onTimeSet.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        listener.onDateSet(view, year, month, dayOfMonth)
        val calendar = Calendar.getInstance()
        // Calendar.HOUR_OF_DAY is on the 24-hour clock (0–23). A passed hour of 0 counts as unset, as
        // does minute 0.
        if (hour == 0) {
            hour = calendar[Calendar.HOUR_OF_DAY]
        }
        if (minute == 0) {
            minute = calendar[Calendar.MINUTE]
        }
        // The time picker follows the system's 24-hour setting.
        val isSystem24Hour: Boolean = DateFormat.is24HourFormat(activity)
        TimePickerDialog(activity, this, hour, minute, isSystem24Hour).show()
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        listener.onTimeSet(view, hourOfDay, minute)
    }
}
