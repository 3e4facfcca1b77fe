/*
 * Renders one lineup player row and provides a View extension for pill-shaped backgrounds. bind
 * stores the player and an optional listener, then initViews sets the names and a
 * "number-position" label and colours the number badge. The colours start from resource defaults
 * and are replaced by the team colours the listener returns, using the goalkeeper set when the
 * position is "G". The badge background is then drawn by setRoundedBackground once layout has
 * happened.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.cups.APIEventLineupsAdapter
import app.cyrilix.de.base.model.cups.APILineupsInfo
import app.cyrilix.de.base.widgets.SPLTextView

import com.google.android.material.imageview.ShapeableImageView

class APIEventLineupItemHolder(iv: View) : RecyclerView.ViewHolder(iv) {
    lateinit var context: Context

    private val ivAvatar = iv.findViewById<ShapeableImageView>(R.id.illineup_avatar)
    private val tvFullname = iv.findViewById<SPLTextView>(R.id.illineup_fullname)
    private val tvPositionTitle = iv.findViewById<SPLTextView>(R.id.illineup_position_title)
    private val tvNumber = iv.findViewById<SPLTextView>(R.id.illineup_number)

    private lateinit var info: APILineupsInfo.APILineupPlayerInfo
    private var listener: APIEventLineupsAdapter.IAPIEventLineupsAdapterListener? = null

    fun bind(
        context: Context,
        info: APILineupsInfo.APILineupPlayerInfo,
        listener: APIEventLineupsAdapter.IAPIEventLineupsAdapterListener?,
    ) {
        this.context = context
        this.info = info
        this.listener = listener

        initViews()
        initListeners()
    }

    fun initViews() {
        tvFullname.setText(info.player.shortName)
        tvPositionTitle.setText(info.player.name)
        // Example: jersey 10 with position "F" is shown as "10-F".
        tvNumber.setText(info.jerseyNumber.toString() + "-" + info.position)
        var firstColor = context.resources.getColor(R.color.slc_sc20, null)
        var firstOutline = context.resources.getColor(R.color.slc_sc40, null)

        listener?.getLineupTeam()?.run {
            // The colour fields hold hex digits without a leading '#', so one is prefixed here.
            // Color.parseColor throws IllegalArgumentException if the resulting string is not a
            // valid colour.
            firstColor = Color.parseColor("#${(if (this@APIEventLineupItemHolder.info.position == "G") this.goalkeeperColor else this.playerColor).getString("number")}")
            firstOutline = Color.parseColor("#${(if (this@APIEventLineupItemHolder.info.position == "G") this.goalkeeperColor else this.playerColor).getString("outline")}")

        }
        tvNumber.setRoundedBackground(firstOutline)
        tvNumber.setTextColor(firstColor)
    }


    fun initListeners() {
    }
}

/**
 * Applies a filled background with a thin outline and a corner radius of half the measured height,
 * which gives fully rounded ends. It waits for the next layout pass because measuredHeight is only
 * meaningful after measuring. The listener removes itself, so the drawable is built once per call.
 */
fun View.setRoundedBackground(color: Int) {
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
       override fun onLayoutChange(
            v: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            val shapeDrawable = GradientDrawable()
            shapeDrawable.cornerRadius = measuredHeight.toFloat() / 2
            shapeDrawable.setColor(color)
            // The stroke is 1 pixel wide in the fixed slc_ic10 colour, regardless of the fill
            // colour passed in.
            shapeDrawable.setStroke(1, context.getColor(R.color.slc_ic10))

            setBackground(shapeDrawable)
            removeOnLayoutChangeListener(this)
        }
    })
}
