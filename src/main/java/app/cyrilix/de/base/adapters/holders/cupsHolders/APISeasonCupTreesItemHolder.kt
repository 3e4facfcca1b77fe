/*
 * Binds one cup-tree match block into a RecyclerView row: team names, scores, a date label and a
 * status label. bind stores the context and block and then calls initViews, which reads the stored
 * block, so initViews must not run before bind. Home and away teams are found by participant order
 * 1 and 2. The start timestamp, in seconds, drives both the date and the status text through
 * dayDifference.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.model.cups.APISeasonCupTreesInfo
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.widgets.SPLTextView
import com.thejuki.kformmaster.extensions.toLocalDate
import org.threeten.bp.temporal.ChronoUnit
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.abs

class APISeasonCupTreesItemHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    lateinit var context : Context
    /**
     * Set only by bind; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var info : APISeasonCupTreesInfo.APISeasonCupTreesRoundBlockInfo

    // Views
    private val tvHomeTeam: SPLTextView = itemView.findViewById(R.id.tvHomeTeam)
    private val tvAwayTeam: SPLTextView = itemView.findViewById(R.id.tvAwayTeam)
    private val tvHomeScore: SPLTextView = itemView.findViewById(R.id.tvHomeScore)
    private val tvAwayScore: SPLTextView = itemView.findViewById(R.id.tvAwayScore)
    private val tvDate: SPLTextView = itemView.findViewById(R.id.tvDate)
    private val tvStatus: SPLTextView = itemView.findViewById(R.id.tvStatus)

    /**
     * Returns the first participant whose order is 1, or null when none has it, so the home name
     * is then set to null.
     */
    private fun getHomeParticipant():APISeasonCupTreesInfo.APISeasonCupTreesRoundBlockParticipantInfo? {
        for (participant in info.participants) {
            if(participant.order == 1) return participant
        }
        return null
    }
    private fun getAwayParticipant():APISeasonCupTreesInfo.APISeasonCupTreesRoundBlockParticipantInfo? {
        for (participant in info.participants) {
            if(participant.order == 2) return participant
        }
        return null
    }

    // Binders
    fun bind(context: Context, cuptree: APISeasonCupTreesInfo.APISeasonCupTreesRoundBlockInfo){
        this.context = context

        info = cuptree

        initViews()
    }

    fun initViews() {

        tvHomeTeam.text = getHomeParticipant()?.team?.name
        tvAwayTeam.text = getAwayParticipant()?.team?.name

        tvHomeScore.text = info.homeTeamScore
        tvAwayScore.text = info.awayTeamScore

        // Status starts as "FT" for a finished block and empty otherwise, and the start time below
        // may replace it.
        var status = ""
        if(info.finished == true)
            status = "FT"

        // The timestamp is in seconds and Date takes milliseconds, so it is scaled by 1000; for
        // example 1700000000.0 becomes 1700000000000 ms.
        val date = Date(info.seriesStartDateTimestamp.toLong() * 1000)
        val dateDiff = dayDifference(info.seriesStartDateTimestamp)
        // A block starting today shows its start time in the date slot, and any other day shows
        // the label from dayDifference. A block starting tomorrow gets "TMW" here and its time as
        // status, while a finished block from yesterday gets "YDA" and keeps "FT".
        tvDate.text = if(dateDiff.second == 0) DateHelper.inapp.toTimeShortString(date) else dateDiff.first
        status = if(dateDiff.second > 0) DateHelper.inapp.toTimeShortString(date) else status

        tvStatus.text = status
    }

    // Returns a short label for the start day and the number of days from today
    private fun dayDifference(startTimestamp: Double) : Pair<String, Int> {

        val format = SimpleDateFormat("MM/dd/yyyy")
        val cal = Calendar.getInstance()
        val currentDate = cal.time
        val endDate = Date((startTimestamp).toLong() * 1000)

        // Counts calendar days between the two dates after both become local dates, so a start
        // later today gives 0, one two days ahead gives 2, and past starts give negative numbers.
        val diffDate = ChronoUnit.DAYS.between(currentDate.toLocalDate(), endDate.toLocalDate()).toInt()

        var day = ""
        // Differences of -1, 0 and 1 map to the YDA, TODAY and TMW labels. Any larger distance in
        // either direction gets the server-formatted short date, and the raw day count is returned
        // with the label in every case.
        return if (abs(diffDate)<2) {
            when(diffDate) {
                0 -> {
                    day = "TODAY"
                    Pair(day, diffDate)
                }
                1 -> {
                    day = "TMW"
                    Pair(day, diffDate)
                }
                -1 -> {
                    day = "YDA"
                    Pair(day, diffDate)
                }
                else -> {
                    day = DateHelper.server.toDateShortString(endDate)
                    Pair(day, diffDate)
                }
            }
        } else {
            if (diffDate > 1) {
                day = DateHelper.server.toDateShortString(endDate)
                Pair(day, diffDate)
            } else {
                day = DateHelper.server.toDateShortString(endDate)
                Pair(day, diffDate)
            }
        }

    }
}
