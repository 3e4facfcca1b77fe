/*
 * View holder base whose highlight toggle does nothing unless overridden.
 */
package app.cyrilix.de.base.adapters.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class BaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun toggleHighlight(select: Boolean) {}
}
