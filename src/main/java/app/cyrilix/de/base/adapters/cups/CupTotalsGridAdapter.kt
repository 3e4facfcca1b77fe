/*
 * Shows cup totals as a list of CupsTitleValueInfo rows, with view type 1 for those items, -1 for
 * any other item and -2 when the list is empty. getItemViewType chooses the number,
 * onCreateViewHolder maps -2 to the empty row, -1 to the progress row and every other number to a
 * totals row, and onBindViewHolder fills each totals row from the item at its position.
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
import app.cyrilix.de.base.adapters.holders.cupsHolders.CupTotalsItemHolder
import app.cyrilix.de.base.model.cups.CupsTitleValueInfo

class CupTotalsGridAdapter(
    private val context: Context,
    private val list: List<Any>,
) : BaseLazyAdapter(list) {

    companion object {
        const val CUP_TOTAL_VIEW_TYPE = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        // Any value other than -2 and -1 builds a totals holder, so the cast in onBindViewHolder
        // relies on getItemViewType returning 1 only for CupsTitleValueInfo items.
        return when (viewType) {
            -2 -> {
                EmptyListHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.list_empty_row_item, parent, false)
                )
            }
            -1 -> ProgressHolder(
                layoutInflater.inflate(
                    R.layout.layout_load_more_items_progress,
                    parent,
                    false
                )
            )
            else -> {
                CupTotalsItemHolder(
                    layoutInflater.inflate(
                        R.layout.item_layout_cups_cup_totals,
                        parent,
                        false
                    )
                )
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (list.isNotEmpty()) {
            when (list[position]) {
                is CupsTitleValueInfo -> CUP_TOTAL_VIEW_TYPE
                else -> -1
            }
        }else -2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CupTotalsItemHolder) {
            holder.bind(context, list[position] as CupsTitleValueInfo)
        } else if (holder is ProgressHolder) {
            holder.progressBar.isIndeterminate = true
            // The loading row is left with no click handler.
            holder.itemView.setOnClickListener(null)
        }
    }

    /**
     * An empty list shows one empty row unless isLoading() is true, in which case there are no
     * rows at all.
     */
    override fun getItemCount(): Int {
        return if (list.isNotEmpty() || isLoading()) list.size else 1
    }
}
