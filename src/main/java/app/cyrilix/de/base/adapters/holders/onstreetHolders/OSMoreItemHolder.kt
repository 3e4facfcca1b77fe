/*
 * Holder for a row that binds no data and only wraps its inflated view.
 */
package app.cyrilix.de.base.adapters.holders.onstreetHolders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class OSMoreItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
