/*
 * Shows one on-street match row: two participant cards, a centre text with either the score or the
 * schedule, and a row click callback. bind first sets the centre text through getMatchResultText,
 * then fills each side from an asynchronous avatar load whose callback writes the name and
 * subtitle, and finally wires the row click to the listener with the bound match.
 */
package app.cyrilix.de.base.adapters.holders.onstreetHolders.match

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.App
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.onstreet.PersonStaticsAdapter
import app.cyrilix.de.base.enums.onstreet.MatchResult
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.model.onstreet.OSMatchInfo
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.view.extension.rounded
import app.cyrilix.de.base.widgets.SPLAvatarView
import app.cyrilix.de.base.widgets.SPLTextView

import java.util.Date

class OSMatchItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var teamAAvatar: SPLAvatarView = itemView.findViewById(R.id.team_a_avatar)
    var teamAName: SPLTextView = itemView.findViewById(R.id.team_a_name_tv)
    var teamASubtitle: SPLTextView = itemView.findViewById(R.id.team_a_subtitle_tv)

    var teamBAvatar: SPLAvatarView = itemView.findViewById(R.id.team_b_avatar)
    var teamBName: SPLTextView = itemView.findViewById(R.id.team_b_name_tv)
    var teamBSubtitle: SPLTextView = itemView.findViewById(R.id.team_b_subtitle_tv)

    var matchDateTv: SPLTextView = itemView.findViewById(R.id.match_date_tv)
    var parentLyt: ConstraintLayout = itemView.findViewById(R.id.parent_lyt)

    /**
     * Picks the centre text. An unplayed match whose local date is already past reads as not
     * played, and an unplayed future match shows the short date and short time on two lines. A
     * played match shows both point values rounded to four places. For example, an unplayed match
     * set for earlier today is past, so it shows the not-played string.
     */
    private fun getMatchResultText(match: OSMatchInfo): String {
        return if (match.result == MatchResult.NOT_PLAYED.value) {
            val matchDate = with(DateHelper.inapp) {
                // The server-format UTC value is converted to local time, then parsed with the
                // in-app helper; if that parse yields null, the !! throws NullPointerException
                // here.
                with(DateHelper.server) { match.matchDateTime.timeUTCToLocal() }.toDate()
            }!!

            if (matchDate < Date()) {
                App.context!!.resources.getString(R.string.OS0020NotPlayed)
            } else {
                with(DateHelper.server) {
                    // The local time is computed twice, once for the date part and once for the
                    // time part, joined by a space-padded line break.
                    match.matchDateTime.timeUTCToLocal().toDateShortString() + " \n " + match.matchDateTime.timeUTCToLocal().toTimeShortString()
                }
            }
        } else {
            "${match.resultPointA.rounded(4)} - ${match.resultPointB.rounded(4)}"
        }
    }

    // bind data with adapter
    fun bind(match: OSMatchInfo, clickListener: PersonStaticsAdapter.OnItemClickListener?) {
        matchDateTv.text = getMatchResultText(match)

        // Player rows load person data and show display and link names, while team rows load team
        // data and show full and unique names; for any other participant type the avatars and
        // texts are left as they were.
        if (match.participantType == OSParticipantType.PLAYER.value) {
            // The names are written inside the load callback, so they appear only once the
            // participant data arrives, not during bind itself.
            teamAAvatar.loadImage(match.participantA, R.drawable.ic_user) {
                teamAName.text = it.displayName
                teamASubtitle.text = it.linkName
            }

            teamBAvatar.loadImage(match.participantB, R.drawable.ic_user) {
                teamBName.text = it.displayName
                teamBSubtitle.text = it.linkName
            }
        } else if (match.participantType == OSParticipantType.TEAM.value) {
            teamAAvatar.loadImageTeamInfo(match.participantA, R.drawable.ic_user) {
                teamAName.text = it.fullName
                teamASubtitle.text = it.uniqueName
            }

            teamBAvatar.loadImageTeamInfo(match.participantB, R.drawable.ic_user) {
                teamBName.text = it.fullName
                teamBSubtitle.text = it.uniqueName
            }
        }

        // The listener is nullable, so a click with no listener does nothing; the match captured
        // is the one from this bind call.
        parentLyt.setOnClickListener {
            clickListener?.onMatchClick(match)
        }
    }
}
