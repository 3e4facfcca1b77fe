/*
 * Lists fun-run tracks one per row and passes a tapped row to the TrackActionsListener together
 * with its current adapter position. The base class receives a new mutable copy made by
 * toMutableList(), while counting and binding read the constructor list, so later changes to one
 * are not seen in the other. When the list is empty and isLoading() is false, a single progress
 * row is shown instead of tracks.
 */
package app.cyrilix.de.base.adapters.health

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.healthHolders.FunRunTrackHolder
import app.cyrilix.de.base.model.health.FunRunTrackInfo

class FunRunTrackAdapter(private val context: Context,
                         private val list: List<FunRunTrackInfo>,
                         private val delegate: TrackActionsListener
) : BaseLazyAdapter(list.toMutableList()) {

    companion object {
        const val TRACK_VIEW_TYPE = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            TRACK_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.funrun_track_row_layout, parent, false)
                FunRunTrackHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.layout_load_more_items_progress, parent, false)
                ProgressHolder(view)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is FunRunTrackHolder) {
            val item = list[position] as FunRunTrackInfo
            viewHolder.bind(context, item)
            viewHolder.itemView.setOnClickListener {
                // The holder's current position is passed on, so rows shifted by a removal still
                // report their own index.
                delegate.onMenuClick(item, viewHolder.bindingAdapterPosition)
            }
        } else if (viewHolder is ProgressHolder) {
            viewHolder.progressBar.isIndeterminate = true
            viewHolder.itemView.setOnClickListener(null)
        }
    }

    override fun getItemCount(): Int {
        // Counts from the constructor list, not from the base class's copy: five tracks give 5,
        // and no tracks give 1, or 0 while isLoading() is true.
        return if (list.isEmpty() && !isLoading()) 1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        // Type -1 has no branch of its own in onCreateViewHolder, so it gets the progress layout.
        return if (list.isEmpty()) {
            -1
        } else {
            TRACK_VIEW_TYPE
        }
    }

    /**
     * Receives the tapped track and the row's position at the moment of the click.
     */
    interface TrackActionsListener {
        fun onMenuClick(track: FunRunTrackInfo, adapterPosition: Int)
    }

}
