/*
 * Binds one title in a horizontal picker row and marks the selected entry by font weight and
 * colour.
 */
package app.cyrilix.de.base.adapters.holders

import android.content.Context
import android.graphics.Typeface
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.utils.helpers.TypefaceHelper
import app.cyrilix.de.base.widgets.SPLTextView

class SPLHorizontalPickerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tvTitle = itemView.findViewById<SPLTextView>(R.id.tv_title)
    fun bind(context: Context, title: String, isSelected: Boolean) {
        tvTitle.text = title
        // Selected titles use bold and slc_pc10, and the rest use normal weight and slc_sc10, so
        // each bind resets both properties on a reused view.
        tvTitle.typeface = TypefaceHelper.getTypeFace(context, if (isSelected) Typeface.BOLD  else Typeface.NORMAL)
        tvTitle.setTextColor(context.getColor(if (isSelected) R.color.slc_pc10 else R.color.slc_sc10))
    }
}
