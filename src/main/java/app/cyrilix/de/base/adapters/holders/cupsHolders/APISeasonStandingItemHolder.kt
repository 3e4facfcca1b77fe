/*
 * Fills one standings table row for a team: its logo and name, its position, and its match, point,
 * win, draw, loss and goal counts as text. bind stores the context and row and then calls
 * initViews and initListeners in that order. initViews reads the stored row, so it must not run
 * before bind. The logo request goes to CupsAPIFactory with the team id and full name.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.model.cups.APISeasonStandingInfo
import app.cyrilix.de.base.widgets.SPLTextView
import app.cyrilix.de.cups.CupsAPIFactory
import com.google.android.material.imageview.ShapeableImageView

class APISeasonStandingItemHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    lateinit var context : Context
    /**
     * Set only in bind; the view methods read it and throw UninitializedPropertyAccessException if
     * they run first.
     */
    private lateinit var info : APISeasonStandingInfo.APISeasonStandingRowInfo

    // Views
    private val ivLogo: ShapeableImageView = itemView.findViewById(R.id.ilteam_logo)
    private val tvTitle: SPLTextView = itemView.findViewById(R.id.ilstanding_group_title)
    private val tvPosition: SPLTextView = itemView.findViewById(R.id.ilstanding_group_position)
    private val tvPlayed: SPLTextView = itemView.findViewById(R.id.ilstanding_group_played)
    private val tvPoint: SPLTextView = itemView.findViewById(R.id.ilstanding_group_point)
    private val tvWin: SPLTextView = itemView.findViewById(R.id.ilstanding_group_win)
    private val tvDraw: SPLTextView = itemView.findViewById(R.id.ilstanding_group_draw)
    private val tvLoose: SPLTextView = itemView.findViewById(R.id.ilstanding_group_loose)
    private val tvGoalFor: SPLTextView = itemView.findViewById(R.id.ilstanding_group_goal_for)
    private val tvGoalAgainst: SPLTextView = itemView.findViewById(R.id.ilstanding_group_goal_against)
    private val tvGoalDiff: SPLTextView = itemView.findViewById(R.id.ilstanding_group_goal_diff)

    // Binders
    fun bind(context: Context, obj: APISeasonStandingInfo.APISeasonStandingRowInfo){
        this.context = context

        info = obj

        initViews()
        initListeners()
    }

    fun initViews(){

        CupsAPIFactory.loadTeamLogo(teamId = info.team.id, firstName = info.team.fullName, imageView = ivLogo)

        tvTitle.text = info.team.name
        // Numeric fields are converted with toString, so they appear without any formatting.
        tvPosition.text = info.position.toString()
        tvPlayed.text = info.matches.toString()
        tvPoint.text = info.points.toString()
        tvWin.text = info.wins.toString()
        tvDraw.text = info.draws.toString()
        tvLoose.text = info.losses.toString()
        tvGoalFor.text = info.scoresFor.toString()
        tvGoalAgainst.text = info.scoresAgainst.toString()
        // Goal difference is computed here rather than read from the row; for example, 12 scored
        // and 15 conceded shows "-3".
        tvGoalDiff.text = (info.scoresFor - info.scoresAgainst).toString()

    }

    fun initListeners() {

    }
}
