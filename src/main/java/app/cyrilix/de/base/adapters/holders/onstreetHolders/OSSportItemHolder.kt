/*
 * Binds one sport entry in a RecyclerView list: it shows the sport's title with its first letter
 * capitalised and tints the selection icon depending on whether the sport is selected. parentLyt
 * stays public so the adapter can reach the row's root layout, for example to attach a click
 * handler.
 */
package app.cyrilix.de.base.adapters.holders.onstreetHolders

import android.content.Context
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.view.extension.tint
import app.cyrilix.de.base.widgets.SPLTextView

import com.google.android.material.imageview.ShapeableImageView

class OSSportItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val sportNameTv: SPLTextView = itemView.findViewById(R.id.sport_name_tv)
    private val sportSelectionIcon: ShapeableImageView = itemView.findViewById(R.id.sport_selection_ic)
    val parentLyt: ConstraintLayout = itemView.findViewById(R.id.parent_lyt)

    fun bind(context: Context, sport: OSSportInfo) {

        sportNameTv.text = sport.title.capitalize()

        // Both branches set a tint, so a recycled holder never keeps the colour of the sport it
        // showed before.
        if (sport.isSelected)
            sportSelectionIcon.tint(context, R.color.slc_ic10)
        else
            sportSelectionIcon.tint(context, R.color.slc_sc40)
    }

}
