/*
 * Row holding only a progress bar, looked up once when the holder is created.
 */
package app.cyrilix.de.base.adapters.holders

import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R

class ProgressHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val progressBar = itemView.findViewById<ProgressBar>(R.id.more_items_pb)
}
