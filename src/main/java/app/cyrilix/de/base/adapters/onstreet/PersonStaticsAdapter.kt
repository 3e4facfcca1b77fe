/*
 * Builds a mixed statistics list from elements of several types: String titles, OSTeamInfo
 * entries, OSMatchInfo matches and "more" links keyed by SportWizardType, plus empty-state and
 * progress rows. getItemViewType classifies each element by its runtime type, and
 * onCreateViewHolder inflates one of six layouts for the resulting code. onBindViewHolder hands
 * the data and the optional listener to the holder. A single OnItemClickListener covers team,
 * match and more clicks.
 */
package app.cyrilix.de.base.adapters.onstreet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.adapters.holders.EmptyListHolder
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.onstreetHolders.OSMoreItemHolder
import app.cyrilix.de.base.adapters.holders.onstreetHolders.OSPersonStaticsItemHolder
import app.cyrilix.de.base.adapters.holders.onstreetHolders.match.OSMatchItemHolder
import app.cyrilix.de.base.enums.onstreet.SportWizardType
import app.cyrilix.de.base.model.onstreet.OSMatchInfo
import app.cyrilix.de.base.model.onstreet.OSTeamInfo

class PersonStaticsAdapter(
    private val context: Context,
    private val items: List<Any>
) : BaseLazyAdapter(items) {

    /**
     * The more-row click uses a safe call, so that click does nothing while no listener is set.
     */
    var onItemClickListener: OnItemClickListener? = null

    /**
     * Codes 0 to 3 are content rows; -2 (empty list) and -1 (unrecognised element) appear as
     * literals elsewhere.
     */
    companion object {
        private const val TITLE_VIEW_TYPE = 0
        private const val ITEM_VIEW_TYPE = 1
        private const val ITEM_MATCH_TYPE = 2
        private const val MORE_VIEW_TYPE = 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Title rows and team rows use the same holder class and differ only in layout.
            TITLE_VIEW_TYPE -> {
                val mView: View = LayoutInflater.from(context)
                    .inflate(R.layout.item_person_statics_title, parent, false)
                OSPersonStaticsItemHolder(mView)
            }
            ITEM_VIEW_TYPE -> {
                val mView: View = LayoutInflater.from(context)
                    .inflate(R.layout.item_person_statics, parent, false)
                OSPersonStaticsItemHolder(mView)
            }
            ITEM_MATCH_TYPE -> {
                val mView: View = LayoutInflater.from(context)
                    .inflate(R.layout.match_item_layout, parent, false)
                OSMatchItemHolder(mView)
            }
            MORE_VIEW_TYPE -> {
                val mView: View = LayoutInflater.from(context)
                    .inflate(R.layout.item_layout_more, parent, false)
                OSMoreItemHolder(mView)
            }
            -2 -> {
                val mView: View = LayoutInflater.from(context)
                    .inflate(R.layout.list_empty_row_item, parent, false)
                EmptyListHolder(mView)
            }
            else -> {
                val mView: View = LayoutInflater.from(context)
                    .inflate(R.layout.layout_load_more_items_progress, parent, false)
                ProgressHolder(mView)
            }

        }
    }

    override fun getItemViewType(position: Int): Int {
        // Example: ["Teams", team, "Empty list", match, a SportWizardType] maps to 0, 1, 1, 2, 3.
        // Strings starting with "Empty" use the item layout, not the title layout. An empty list
        // returns -2 for the single row getItemCount reports.
        return if (items.isEmpty()) {
            -2
        } else {
            when (items[position]) {
                is OSTeamInfo -> ITEM_VIEW_TYPE
                is String -> {
                    val text = items[position] as String
                    if (text.startsWith("Empty"))
                        ITEM_VIEW_TYPE
                    else
                        TITLE_VIEW_TYPE
                }
                is OSMatchInfo -> ITEM_MATCH_TYPE
                is SportWizardType -> MORE_VIEW_TYPE
                else -> -1
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is OSPersonStaticsItemHolder -> {
                // Gets the element untyped because both String titles and OSTeamInfo entries
                // arrive at this holder.
                holder.bind(context, items[position], onItemClickListener)
            }
            is OSMatchItemHolder -> {
                val match = items[position] as OSMatchInfo
                holder.bind(match, onItemClickListener)
            }
            is OSMoreItemHolder -> {
                holder.itemView.setOnClickListener {
                    // position is captured when the row is bound, so the click reads whatever
                    // element sits at that index when tapped.
                    onItemClickListener?.onMoreClick(items[position] as SportWizardType)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        var itemCount = items.size
        // One row (the empty row) when there are no items and nothing is loading; otherwise the
        // plain item count.
        if (items.size <= 0 && !isLoading()) {
            itemCount = 1
        }
        return itemCount
    }

    interface OnItemClickListener {
        fun onTeamClick(team: OSTeamInfo)
        fun onMatchClick(match: OSMatchInfo)
        fun onMoreClick(type: SportWizardType)
    }
}
