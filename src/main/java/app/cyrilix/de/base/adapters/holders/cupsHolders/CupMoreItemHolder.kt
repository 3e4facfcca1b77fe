package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.base.adapters.cups.CupsAdapter

/**
 * "More" row after a cup's matches. The row is shown as inflated; the adapter sets its click,
 * which opens the cup's matches.
 */
class CupMoreItemHolder(
    itemView: View, private val listener: CupsAdapter.ICupsAdapterListener?
) : RecyclerView.ViewHolder(itemView) {
    lateinit var context: Context
    var cupId = 0

    fun bind(context: Context, cupId: Int) {
        this.context = context
        this.cupId = cupId
    }
}
