/*
 * Fills one row of a group standings table. The row shows the participant's team logo or player
 * photo and name, plus the order, played, points, win, draw and lose values from
 * OSGroupsStandingInfo. bind stores the context and data, then initViews writes every view in one
 * pass, and initListeners adds nothing. toggleHighlight relies on the context that bind sets, and
 * it changes both the row background and the visibility of the vLine divider.
 */
package app.cyrilix.de.base.adapters.holders.onstreetHolders

import android.content.Context
import android.view.View

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.holders.BaseHolder
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.model.onstreet.OSGroupsStandingInfo
import app.cyrilix.de.base.model.onstreet.OnStreetFactory
import app.cyrilix.de.base.widgets.SPLTextView

import com.google.android.material.imageview.ShapeableImageView

class OSStandingRowItemHolder(itemView: View) : BaseHolder(itemView) {

    private lateinit var info: OSGroupsStandingInfo

    private val ivLogo = itemView.findViewById<ShapeableImageView>(R.id.ilteam_logo)

    private val tvTitle = itemView.findViewById<SPLTextView>(R.id.ilstanding_group_title)

    private val tvPosition = itemView.findViewById<SPLTextView>(R.id.ilstanding_group_position)

    private val tvPlayed = itemView.findViewById<SPLTextView>(R.id.ilstanding_group_played)

    private val tvPoint = itemView.findViewById<SPLTextView>(R.id.ilstanding_group_point)

    private val tvWin = itemView.findViewById<SPLTextView>(R.id.ilstanding_group_win)

    private val tvDraw = itemView.findViewById<SPLTextView>(R.id.ilstanding_group_draw)

    private val tvLoose = itemView.findViewById<SPLTextView>(R.id.ilstanding_group_loose)

    private val vLine = itemView.findViewById<View>(R.id.v_line)


    /**
     * bind sets this, and toggleHighlight reads it. Calling toggleHighlight before bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    public fun bind(context: Context, obj: OSGroupsStandingInfo) {
        this.context = context
        info = obj
        initViews()
        initListeners()
    }

    fun initViews() {

        // The group name shows until the loader writes the participant's name over it.
        tvTitle.text = info.groupName

        // Unlike the knockout row, a non-team participant gets a photo request for any id, with no
        // check against zero.
        if (info.participantType == OSParticipantType.TEAM)
            OnStreetFactory.loadTeamLogo(info.participantId, ivLogo, tvTitle)

        else
            OnStreetFactory.loadPlayerPhoto(info.participantId,ivLogo, tvTitle)

        // Numbers are written with plain toString, with no padding or formatting; for example,
        // order 3 shows as "3".
        tvPosition.text = info.order.toString()

        tvPlayed.text = info.played.toString()

        tvPoint.text = info.points.toString()

        tvWin.text = info.win.toString()

        tvDraw.text = info.draw.toString()

        tvLoose.text = info.lose.toString()
    }

    fun initListeners() {

    }

    /**
     * Highlighting shows vLine at full opacity and colours the background at alpha 200 of 255.
     * Deselecting hides the line and makes the background fully transparent.
     */
    override fun toggleHighlight(select: Boolean){
        if (select){
            vLine.alpha = 1F
            val background = context.getColor(R.color.slc_sc30)
            itemView.setBackgroundColor(background)
            itemView.background.alpha = 200

        }else{
            vLine.alpha = 0F
            itemView.setBackgroundColor(context.getColor(R.color.transparent))
            itemView.background.alpha = 0
        }
    }
}
