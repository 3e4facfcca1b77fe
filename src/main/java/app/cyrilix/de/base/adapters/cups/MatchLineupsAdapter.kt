/*
 * Shows match lineups in a RecyclerView, mixing String entries drawn as section titles with
 * MatchLineupInfo entries drawn as clickable rows, and falls back to an empty placeholder or a
 * progress row. getItemViewType picks a type code from the runtime class of each entry,
 * onCreateViewHolder inflates the layout for that code, and onBindViewHolder casts the entry back
 * according to the holder it receives, so all three must agree on the codes. The lineups list is
 * also handed to BaseLazyAdapter and can be replaced through setList.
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
import app.cyrilix.de.base.adapters.holders.cupsHolders.MatchLineupItemHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.TitleItemHolder
import app.cyrilix.de.base.model.cups.MatchLineupInfo

/**
 * lineups is a var so setList can swap it; the same list object is given to BaseLazyAdapter when
 * the adapter is built.
 */
class MatchLineupsAdapter(private val context: Context,
                          private var lineups: List<Any>,
                          private val listener: IMatchLineupsAdapterListener) : BaseLazyAdapter(lineups) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TITLE_VIEW_TYPE -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_layout_title, parent, false)
                TitleItemHolder(itemView)
            }
            LINEUP_VIEW_TYPE -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_layout_cups_match_lineup, parent, false)
                MatchLineupItemHolder(itemView)
            }
            // empty list placeholder
            -2 -> {
                // Reached only when lineups is empty, because getItemViewType returns -2 just in
                // that case.
                val itemView = LayoutInflater.from(context).inflate(R.layout.list_empty_row_item, parent, false)
                EmptyListHolder(itemView)
            }
            else -> {
                // Any other code, including -1 for entries that are neither String nor
                // MatchLineupInfo, gets a progress row.
                val itemView = LayoutInflater.from(context).inflate(R.layout.layout_load_more_items_progress, parent, false)
                ProgressHolder(itemView)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The size check comes first because an empty list still shows one row at position 0,
            // and indexing the empty list there would throw; for example ["Group A", lineup]
            // yields 1 then 2.
            lineups.size > 0 -> when (lineups[position]) {
                is String -> TITLE_VIEW_TYPE
                is MatchLineupInfo -> LINEUP_VIEW_TYPE
                else -> -1
            }
            else -> -2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MatchLineupItemHolder) {
            val lineup = lineups[position] as MatchLineupInfo
            holder.bind(context, lineup)
            // The lambda captures this position's lineup, and a recycled holder gets a fresh
            // listener on each bind, so a click reports the entry now shown.
            holder.itemView.setOnClickListener {
                listener.onLineupClick(lineup)
            }
        } else if (holder is TitleItemHolder) {
            val title = lineups[position] as String
            holder.bind(context, title, null)
        } else if (holder is EmptyListHolder) {
            holder.emptyTitle.text = context.getString(R.string.NoDataFound)
        } else if (holder is ProgressHolder) {
            holder.progressBar.isIndeterminate = true
        }
    }

    override fun getItemCount(): Int {
        // Empty and not loading gives 1 row for the placeholder, empty while isLoading() is true
        // gives 0 rows, and otherwise there is one row per entry.
        return if (lineups.size > 0) lineups.size else if (isLoading()) lineups.size else 1
    }

    fun setList(newList: List<Any>) {
        lineups = newList
        // Assigns the same list object to the base class's objectList, so both this adapter and
        // BaseLazyAdapter read the new entries.
        objectList = lineups as MutableList<Any>
    }

    interface IMatchLineupsAdapterListener {
        fun onLineupClick(lineup: MatchLineupInfo)
    }

    companion object {
        private const val TITLE_VIEW_TYPE = 1
        private const val LINEUP_VIEW_TYPE = 2
    }
}
