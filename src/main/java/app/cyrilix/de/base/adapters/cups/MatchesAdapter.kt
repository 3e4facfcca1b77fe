/*
 * Shows cup matches in a RecyclerView as clickable rows, with a placeholder row when the list is
 * empty and a progress row for any entry that is not a MatchInfo. getItemViewType maps each entry
 * to a type code, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the
 * entry back by holder type. The matches list is fixed at construction and shared with
 * BaseLazyAdapter.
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
import app.cyrilix.de.base.adapters.holders.cupsHolders.MatchItemHolder
import app.cyrilix.de.base.model.cups.MatchInfo

/**
 * showCupLogo is passed unchanged to every MatchItemHolder bind.
 */
class MatchesAdapter(private val context: Context,
                     private val matches: List<Any>,
                     private val listener: IMatchesAdapterListener,
                     private val showCupLogo: Boolean) : BaseLazyAdapter(matches) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            MATCH_VIEW_TYPE -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_layout_cups_match, parent, false)
                MatchItemHolder(itemView)
            }
            // empty list placeholder
            -2 -> {
                // Reached only when matches is empty, since getItemViewType returns -2 just then.
                val itemView = LayoutInflater.from(context).inflate(R.layout.list_empty_row_item, parent, false)
                EmptyListHolder(itemView)
            }
            else -> {
                // Covers -1, which getItemViewType returns for any entry that is not a MatchInfo.
                val itemView = LayoutInflater.from(context).inflate(R.layout.layout_load_more_items_progress, parent, false)
                ProgressHolder(itemView)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // Checked before indexing because the empty placeholder sits at position 0 of an empty
            // list.
            matches.size > 0 -> when (matches[position]) {
                is MatchInfo -> MATCH_VIEW_TYPE
                else -> -1
            }
            else -> -2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MatchItemHolder) {
            val match = matches[position] as MatchInfo
            holder.bind(context, match, showCupLogo)
            // Each bind sets a new listener holding this row's match, so recycled rows report the
            // match they now show.
            holder.itemView.setOnClickListener {
                listener.onMatchClick(match)
            }
        } else if (holder is EmptyListHolder) {
            holder.emptyTitle.text = context.getString(R.string.NoDataFound)
        } else if (holder is ProgressHolder) {
            holder.progressBar.isIndeterminate = true
        }
    }

    override fun getItemCount(): Int {
        // An empty list shows one placeholder row unless isLoading() is true, in which case it
        // shows none.
        return if (matches.size > 0) matches.size else if (isLoading()) matches.size else 1
    }

    interface IMatchesAdapterListener {
        fun onMatchClick(match: MatchInfo)
    }

    companion object {
        private const val MATCH_VIEW_TYPE = 1
    }
}
