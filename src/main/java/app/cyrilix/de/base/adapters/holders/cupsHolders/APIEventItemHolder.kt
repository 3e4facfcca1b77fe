/*
 * Renders one match row. bind stores the event and calls initViews, which fills in the team names
 * and current scores and maps the numeric status code to a short label. initViews then splits the
 * date and time between tvDate and tvStatus using dayDifference. dayDifference returns a label and
 * a signed day count, and that count decides whether tvStatus shows the kick-off time or the
 * status label. initViews reads the lateinit event, so bind must come first.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.model.cups.APIEventInfo
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.widgets.SPLTextView

import com.thejuki.kformmaster.extensions.toLocalDate

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlin.math.abs

import org.threeten.bp.Period
import org.threeten.bp.temporal.ChronoUnit

open class APIEventItemHolder(iv: View) : RecyclerView.ViewHolder(iv) {
    lateinit var context: Context
    private val tvHomeTeam = iv.findViewById<SPLTextView>(R.id.tvHomeTeam)
    private val tvAwayTeam = iv.findViewById<SPLTextView>(R.id.tvAwayTeam)
    private val tvHomeScore = iv.findViewById<SPLTextView>(R.id.tvHomeScore)
    private val tvAwayScore = iv.findViewById<SPLTextView>(R.id.tvAwayScore)
    private val tvDate = iv.findViewById<SPLTextView>(R.id.tvDate)
    private val tvStatus = iv.findViewById<SPLTextView>(R.id.tvStatus)
    /**
     * Captured once when the holder is built, so that every bind can restore the layout's original
     * status colours after a red code was shown.
     */
    private val defaultStatusColors = tvStatus.textColors

    private lateinit var event: APIEventInfo

    fun bind(
        context: Context,
        event: APIEventInfo,
    ) {
        this.context = context
        this.event = event

        initViews()
    }

    open fun initViews() {
        tvHomeTeam.setText(event.homeTeam.name)
        tvAwayTeam.setText(event.awayTeam.name)


        tvHomeScore.setText(event.homeScore.current.toString())
        tvAwayScore.setText(event.awayScore.current.toString())


        // A null status gives a null code, which falls through to the else branch and yields an
        // empty label.
        val statusCode = event.status?.getInt("code")
        // Reset before the mapping because codes 60 and 70 turn the text red. Without this reset,
        // a recycled holder would keep red text for an unrelated event.
        tvStatus.setTextColor(defaultStatusColors)
        val statusText = when (statusCode) {
                0 -> {
                    "-"
                }
                6 -> "in"
                7 -> "in"
                25 -> "in"
                26 ->"in"
                31 -> "HT"
                100 -> "FT"
                110 -> "FT"
                120 -> "FT"
                60 -> {
                    tvStatus.setTextColor(Color.RED)
                    "PP"
                }
                70 -> {
                    tvStatus.setTextColor(Color.RED)
                    "CN"
                }
                else -> {
                    ""
                }
            }.let {
                // Code 0 maps to "-". For events flagged finalResultOnly, that placeholder is
                // replaced by "FRO", and every other label passes through unchanged.
                return@let if (event.finalResultOnly && it == "-") {
                    "FRO"
                } else {
                    it
                }
            }

        // startTimestamp is in seconds. toLong drops any fractional part before the value is
        // scaled to milliseconds.
        val date = Date(event.startTimestamp.toLong() * 1000)
        val difDate = dayDifference(event.startTimestamp)
        // Example: an event later today gives 0, so tvDate shows the time and tvStatus shows the
        // status label. An event tomorrow gives 1, so tvDate shows "TMW" and tvStatus shows the
        // time. Past days keep the date label in tvDate and the status label in tvStatus.
        val tvDateText = if (difDate.second == 0) {
            (DateHelper.inapp.toTimeShortString(date))
        } else {
            difDate.first
        }

        tvDate.setText(tvDateText)
        val tvStatusText = if (difDate.second > 0) {
            DateHelper.inapp.toTimeShortString(date)
        } else {
            statusText
        }

        tvStatus.setText(tvStatusText)
    }

    /**
     * Counts calendar days from the current date to the start date by comparing local dates. For
     * example, a start at 00:30 tomorrow, seen at 23:50 today, counts as 1. Offsets of -1, 0 and 1
     * get fixed labels, and anything further away gets the server-formatted short date. The count
     * is returned alongside the label so callers can tell future, today and past apart.
     */
    private fun dayDifference(startTimestamp: Double): Pair<String, Int> {
        val dateFormat = SimpleDateFormat("MM/dd/yyyy")
        val resD = Calendar.getInstance().time
        val startDate = Date(startTimestamp.toLong() * 1000)
        val resStart = Period.ofDays(ChronoUnit.DAYS.between(resD.toLocalDate(), startDate.toLocalDate()).toInt())
        if (abs(resStart.days) < 2) {
            return when (resStart.days) {
                1 -> {
                    "TMW" to resStart.days
                }
                0 -> {
                    "TODAY" to resStart.days
                }
                -1 -> {
                    "YDA" to resStart.days
                }
                else -> {
                    DateHelper.server.toDateShortString(startDate) to resStart.days
                }
            }
        } else {
            return if ((resStart.days > 1)) {
                DateHelper.server.toDateShortString(startDate) to resStart.days
            } else {
                DateHelper.server.toDateShortString(startDate) to resStart.days
            }
        }
    }
}
