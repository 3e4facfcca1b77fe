/*
 * Shows a side-by-side comparison of twelve match statistics for two teams inside a RecyclerView
 * row, and hides any statistic where neither team has a positive value. All views are looked up
 * once, when the holder is built. bind stores the context and the two MDFootballInfo values, then
 * calls initViews, which reads those values to set each row's visibility and its two text cells.
 * Holders are recycled between positions, so every branch sets visibility both ways, and a row
 * hidden for one match comes back for the next.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.model.cups.MDFootballInfo
import app.cyrilix.de.base.widgets.SPLTextView

/**
 * Holds cached references to one row layout and refills them from a pair of MDFootballInfo values
 * each time the adapter binds a position.
 */
class MDFootballItemHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    lateinit var context: Context
    /**
     * Values for the a-side text views (ids containing _a_) and the b-side ones. They are
     * lateinit, so initViews throws UninitializedPropertyAccessException if it runs before the
     * first bind.
     */
    private lateinit var teamA: MDFootballInfo
    private lateinit var teamB: MDFootballInfo

    /**
     * Row containers, one per statistic. Each container is shown or hidden as a whole, so both
     * teams' cells for a statistic always appear or disappear together.
     */
    private val clBallControlPercent = itemView.findViewById<ConstraintLayout>(R.id.ilmd_football_row_BallControlPercent)
    private val clTotalshots = itemView.findViewById<ConstraintLayout>(R.id.ilmd_football_row_totalshots)
    private val clShootOnGoal = itemView.findViewById<ConstraintLayout>(R.id.ilmd_football_row_shootongoal)
    private val clPoint = itemView.findViewById<ConstraintLayout>(R.id.ilmd_football_row_point)
    private val clCorners = itemView.findViewById<ConstraintLayout>(R.id.ilmd_football_row_corners)
    private val clOffside = itemView.findViewById<ConstraintLayout>(R.id.ilmd_football_row_offside)
    private val clFoal = itemView.findViewById<ConstraintLayout>(R.id.ilmd_football_row_foal)
    private val clYelloCard = itemView.findViewById<ConstraintLayout>(R.id.ilmd_football_row_yelloCard)
    private val clRedCard = itemView.findViewById<ConstraintLayout>(R.id.ilmd_football_row_redCard)
    private val clPenaltyFor = itemView.findViewById<ConstraintLayout>(R.id.ilmd_football_row_penaltyFor)
    private val clPasses = itemView.findViewById<ConstraintLayout>(R.id.ilmd_football_row_passes)
    private val clPassAccuracy = itemView.findViewById<ConstraintLayout>(R.id.ilmd_football_row_pass_accuracy)


    /**
     * Team A cells, paired one-to-one with the row containers above. findViewById runs here once
     * per holder, not on every bind.
     */
    private val tvABallControlPercent = itemView.findViewById<SPLTextView>(R.id.ilmd_football_a_BallControlPercent)
    private val tvATotalShoots = itemView.findViewById<SPLTextView>(R.id.ilmd_football_a_totalshots)
    private val tvAShootOnGoal = itemView.findViewById<SPLTextView>(R.id.ilmd_football_a_shootongoal)
    private val tvAPoint = itemView.findViewById<SPLTextView>(R.id.ilmd_football_a_point)
    private val tvACorners = itemView.findViewById<SPLTextView>(R.id.ilmd_football_a_corners)
    private val tvAOffside = itemView.findViewById<SPLTextView>(R.id.ilmd_football_a_offside)
    private val tvAFoal = itemView.findViewById<SPLTextView>(R.id.ilmd_football_a_foal)
    private val tvAYelloCard = itemView.findViewById<SPLTextView>(R.id.ilmd_football_a_yelloCard)
    private val tvARedCard = itemView.findViewById<SPLTextView>(R.id.ilmd_football_a_redCard)
    private val tvAPenaltyFor = itemView.findViewById<SPLTextView>(R.id.ilmd_football_a_penaltyFor)
    private val tvAPasses = itemView.findViewById<SPLTextView>(R.id.ilmd_football_a_passes)
    private val tvAPassAccuracy = itemView.findViewById<SPLTextView>(R.id.ilmd_football_a_pass_accuracy)

    /**
     * Team B cells, with the same pairing as the team A cells.
     */
    private val tvBBallControlPercent = itemView.findViewById<SPLTextView>(R.id.ilmd_football_b_BallControlPercent)
    private val tvBTotalShoots = itemView.findViewById<SPLTextView>(R.id.ilmd_football_b_totalshots)
    private val tvBShootOnGoal = itemView.findViewById<SPLTextView>(R.id.ilmd_football_b_shootongoal)
    private val tvBPoint = itemView.findViewById<SPLTextView>(R.id.ilmd_football_b_point)
    private val tvBCorners = itemView.findViewById<SPLTextView>(R.id.ilmd_football_b_corners)
    private val tvBOffside = itemView.findViewById<SPLTextView>(R.id.ilmd_football_b_offside)
    private val tvBFoal = itemView.findViewById<SPLTextView>(R.id.ilmd_football_b_foal)
    private val tvBYelloCard = itemView.findViewById<SPLTextView>(R.id.ilmd_football_b_yelloCard)
    private val tvBRedCard = itemView.findViewById<SPLTextView>(R.id.ilmd_football_b_redCard)
    private val tvBPenaltyFor = itemView.findViewById<SPLTextView>(R.id.ilmd_football_b_penaltyFor)
    private val tvBPasses = itemView.findViewById<SPLTextView>(R.id.ilmd_football_b_passes)
    private val tvBPassAccuracy = itemView.findViewById<SPLTextView>(R.id.ilmd_football_b_pass_accuracy)

    /**
     * Replaces whatever teams the holder showed before and redraws every row at once, so a
     * recycled holder keeps no values from its previous position.
     */
    fun bind(context: Context, teamA: MDFootballInfo, teamB: MDFootballInfo){
        this.context = context
        this.teamA = teamA
        this.teamB = teamB

        initViews()
    }

    /**
     * Applies one rule to all twelve statistics: a row is hidden only when both teams' values are
     * zero or below. For example, corners of 0 and 3 show the row with "0" and "3", while 0 and 0
     * hide it. Negative values count as absent in the test but are still printed: -1 and 2 show
     * "-1" and "2".
     */
    fun initViews(){
        // GONE rather than INVISIBLE, so a hidden statistic takes no space and the rows below move
        // up.
        if (teamA.ballControlPercent <= 0 && teamB.ballControlPercent <= 0){
            clBallControlPercent.visibility = View.GONE
        }else{
            // Setting VISIBLE explicitly is needed because this holder may have hidden the row for
            // an earlier match.
            clBallControlPercent.visibility = View.VISIBLE
            // The string template appends a literal percent sign to the value's default text form,
            // without rounding or formatting.
            tvABallControlPercent.text = "${teamA.ballControlPercent}%"
            tvBBallControlPercent.text = "${teamB.ballControlPercent}%"
        }

        if (teamA.totalShots <= 0 && teamB.totalShots <= 0){
            clTotalshots.visibility = View.GONE
        }else{
            clTotalshots.visibility = View.VISIBLE
            // Counts are shown with plain toString. Both cells are written whenever the row is
            // visible, even when one side is zero.
            tvATotalShoots.text = teamA.totalShots.toString()
            tvBTotalShoots.text = teamB.totalShots.toString()
        }

        if (teamA.shotsOnGoal <= 0 && teamB.shotsOnGoal <= 0){
            clShootOnGoal.visibility = View.GONE
        }else{
            clShootOnGoal.visibility = View.VISIBLE
            tvAShootOnGoal.text = teamA.shotsOnGoal.toString()
            tvBShootOnGoal.text = teamB.shotsOnGoal.toString()
        }

        if (teamA.point <= 0 && teamB.point <= 0){
            clPoint.visibility = View.GONE
        }else{
            clPoint.visibility = View.VISIBLE
            tvAPoint.text = teamA.point.toString()
            tvBPoint.text = teamB.point.toString()
        }

        if (teamA.corners <= 0 && teamB.corners <= 0){
            clCorners.visibility = View.GONE
        }else{
            clCorners.visibility = View.VISIBLE
            tvACorners.text = teamA.corners.toString()
            tvBCorners.text = teamB.corners.toString()
        }

        if (teamA.offside <= 0 && teamB.offside <= 0){
            clOffside.visibility = View.GONE
        }else{
            clOffside.visibility = View.VISIBLE
            tvAOffside.text = teamA.offside.toString()
            tvBOffside.text = teamB.offside.toString()
        }

        if (teamA.foal <= 0 && teamB.foal <= 0){
            clFoal.visibility = View.GONE
        }else{
            clFoal.visibility = View.VISIBLE
            tvAFoal.text = teamA.foal.toString()
            tvBFoal.text = teamB.foal.toString()
        }

        if (teamA.yelloCard <= 0 && teamB.yelloCard <= 0){
            clYelloCard.visibility = View.GONE
        }else{
            clYelloCard.visibility = View.VISIBLE
            tvAYelloCard.text = teamA.yelloCard.toString()
            tvBYelloCard.text = teamB.yelloCard.toString()
        }

        if (teamA.redCard <= 0 && teamB.redCard <= 0){
            clRedCard.visibility = View.GONE
        }else{
            clRedCard.visibility = View.VISIBLE
            tvARedCard.text = teamA.redCard.toString()
            tvBRedCard.text = teamB.redCard.toString()
        }

        if (teamA.penaltyFor <= 0 && teamB.penaltyFor <= 0){
            clPenaltyFor.visibility = View.GONE
        }else{
            clPenaltyFor.visibility = View.VISIBLE
            tvAPenaltyFor.text = teamA.penaltyFor.toString()
            tvBPenaltyFor.text = teamB.penaltyFor.toString()
        }

        if (teamA.passes <= 0 && teamB.passes <= 0){
            clPasses.visibility = View.GONE
        }else{
            clPasses.visibility = View.VISIBLE
            tvAPasses.text = teamA.passes.toString()
            tvBPasses.text = teamB.passes.toString()
        }

        // Pass accuracy uses the same both-at-or-below-zero test as the counts, but its cells get
        // a percent suffix like ball control.
        if (teamA.passAccuracy <= 0 && teamB.passAccuracy <= 0){
            clPassAccuracy.visibility = View.GONE
        }else{
            clPassAccuracy.visibility = View.VISIBLE
            tvAPassAccuracy.text = "${teamA.passAccuracy}%"
            tvBPassAccuracy.text = "${teamB.passAccuracy}%"
        }

    }
}
