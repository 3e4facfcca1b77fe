package app.cyrilix.de.base.widgets

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import app.cyrilix.de.R

import java.util.Calendar

/**
 * Initialize a new instance of DatePickerDialog.
 *
 * @param listener - An onDateSetListener to get callBack for selected date.
 * @param year - A year to open picker with it
 * @param month - An indexed month (begins at zero)
 * @param day - A Day of month
 */
class SPLDatePicker(
    private val listener: DatePickerDialog.OnDateSetListener = DatePickerDialog.OnDateSetListener { _, _, _, _ -> },
    private var year: Int = 0, private var month: Int = 0, private var day: Int = 0
) : DialogFragment() {
    /**
     * A 0 year or day means "use today". Months start at zero, so a negative month, or month 0
     * with no year, takes the current month; a chosen January is kept.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = Calendar.getInstance()
        if (month < 0 || (month == 0 && year == 0)) {
            month = calendar[Calendar.MONTH] // starts at zero
        }
        if (year == 0) {
            year = calendar[Calendar.YEAR]
        }
        if (day == 0) {
            day = calendar[Calendar.DAY_OF_MONTH]
        }

        // The fragment needs an attached activity; requireActivity throws otherwise.
        return DatePickerDialog(requireActivity(), R.style.DialogTheme, listener, year, month, day)
    }
}
