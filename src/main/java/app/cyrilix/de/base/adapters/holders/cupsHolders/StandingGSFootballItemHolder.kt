/*
 * Renders one team's row in a group standings table. The constructor looks up the logo and ten
 * text views once, so a recycled holder only rewrites them. bind must run first because it sets
 * the lateinit context and info that initViews reads; it then calls initViews and initListeners,
 * in that order. initViews asks for the small team logo, with the team drawable passed along, and
 * writes each numeric stat as plain text.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.model.cups.GSFootballInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLTextView

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView

class StandingGSFootballItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    lateinit var context: Context
    private lateinit var info: GSFootballInfo

    /**
     * Each findViewById result goes into a non-null property, so a layout that lacks one of these
     * ids makes construction of the holder fail.
     */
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

    fun bind(context: Context, obj: GSFootballInfo) {
        this.context = context
        this.info = obj

        initViews()
        initListeners()
    }


    fun initViews() {
        val requestOptions = RequestOptions()
            .centerInside()

        // The logo link comes from Tools.createMultiSizeImageLink with ImageSize.SMALL.
        // ic_cups_team is passed to loadImage as the drawable argument, together with the
        // centerInside options.
        ivLogo.loadImage(
            context,
            requestOptions,
            Tools.createMultiSizeImageLink(info.logo, ImageSize.SMALL, true),
            ContextCompat.getDrawable(context, R.mipmap.ic_cups_team)
        )

        tvTitle.text = info.teamName
        // Numbers are shown through toString, so a position of 3 shows as "3", with no padding or
        // sign added.
        tvPosition.text = info.position.toString()
        tvPlayed.text = info.played.toString()
        tvPoint.text = info.point.toString()
        tvWin.text = info.win.toString()
        tvDraw.text = info.draw.toString()
        tvLoose.text = info.lose.toString()
        tvGoalFor.text = info.goalFor.toString()
        tvGoalAgainst.text = info.goalAgainst.toString()
        tvGoalDiff.text = info.goalDiff.toString()
    }

    fun initListeners() {

    }
}
