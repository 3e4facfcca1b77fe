/*
 * Lays out a team's cup data in a RecyclerView, drawing CupsTitleValueInfo entries as totals rows
 * and CupInfo entries as cup rows, with a placeholder for an empty list and a progress row for
 * anything else. getItemViewType maps each entry to a code, onCreateViewHolder inflates by code,
 * and onBindViewHolder casts the entry by holder type. None of the rows set click handlers, and
 * the two type codes are public constants.
 */
package app.cyrilix.de.base.adapters.cups

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.adapters.holders.EmptyListHolder
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.CupItemHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.CupTotalsItemHolder
import app.cyrilix.de.base.model.cups.CupInfo
import app.cyrilix.de.base.model.cups.CupsTitleValueInfo

class TeamInfoGridAdapter(private val context: Context,
                          private val list: List<Any>) : BaseLazyAdapter(list) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            -1 -> {
                // -1 comes from getItemViewType for entries that are neither CupsTitleValueInfo
                // nor CupInfo.
                val itemView = inflater.inflate(R.layout.layout_load_more_items_progress, parent, false)
                ProgressHolder(itemView)
            }
            TEAM_CUPS_VIEW_TYPE -> {
                val itemView = inflater.inflate(R.layout.item_layout_cups_cup_span, parent, false)
                CupItemHolder(itemView, null)
            }
            // empty list placeholder
            -2 -> {
                // Reached only when the list is empty, as getItemViewType returns -2 just then.
                val itemView = inflater.inflate(R.layout.list_empty_row_item, parent, false)
                EmptyListHolder(itemView)
            }
            else -> {
                // Handles TEAM_TOTAL_VIEW_TYPE and any other code not matched above.
                val itemView = inflater.inflate(R.layout.item_layout_cups_cup_totals, parent, false)
                CupTotalsItemHolder(itemView)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CupTotalsItemHolder) {
            val cupsTitleValueInfo = list[position] as CupsTitleValueInfo
            holder.bind(context, cupsTitleValueInfo)
        } else if (holder is CupItemHolder) {
            val team = list[position] as CupInfo
            holder.bind(context, team)
        } else if (holder is ProgressHolder) {
            holder.progressBar.isIndeterminate = true
            // Leaves the progress row with no click listener.
            holder.itemView.setOnClickListener(null)
        }
    }

    override fun getItemCount(): Int {
        // An empty list shows one placeholder row unless isLoading() is true, in which case it
        // shows none.
        return if (list.size > 0) list.size else if (isLoading()) list.size else 1
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The size check guards position 0 of the empty placeholder; for example [totals, cup]
            // yields 1 then 2.
            list.size > 0 -> when (list[position]) {
                is CupsTitleValueInfo -> TEAM_TOTAL_VIEW_TYPE
                is CupInfo -> TEAM_CUPS_VIEW_TYPE
                else -> -1
            }
            else -> -2
        }
    }

    companion object {
        const val TEAM_TOTAL_VIEW_TYPE = 1
        const val TEAM_CUPS_VIEW_TYPE = 2
    }
}
