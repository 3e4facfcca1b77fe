/*
 * Shows a cup's standings as one mixed RecyclerView list whose items may be GroupInfo,
 * GSFootballInfo, String level titles or MatchInfo entries. getItemViewType picks a view-type
 * number from each item's runtime class, and onCreateViewHolder inflates the holder for that
 * number. onBindViewHolder then casts the item at the same position back to the type its holder
 * expects, so a position's item class must match the holder created for it. The same list is
 * passed to BaseLazyAdapter, and getItemCount and getItemViewType together turn an empty list into
 * a single empty-state row. Taps on match and team rows go to the ICupStandingAdapterListener
 * given in the constructor.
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
import app.cyrilix.de.base.adapters.holders.cupsHolders.StandingGSFootballItemHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.StandingGroupItemHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.StandingLevelItemHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.StandingLevelMatchItemHolder
import app.cyrilix.de.base.enums.cups.SportTypes
import app.cyrilix.de.base.model.cups.GSFootballInfo
import app.cyrilix.de.base.model.cups.GroupInfo
import app.cyrilix.de.base.model.cups.MatchInfo

/**
 * sportType is read only to choose the group title layout, and the list is only read here, never
 * changed.
 */
class CupStandingAdapter(
    private val context: Context,
    private val list: List<Any>,
    private val sportType: SportTypes,
    private val listener: ICupStandingAdapterListener
) : BaseLazyAdapter(list) {

    /**
     * These are the numbers getItemViewType returns for known items; -1 and -2 lie outside them
     * for the loading and empty rows, so a new constant must not reuse those two values.
     */
    companion object {
        private const val GROUP_VIEW_TYPE = 1
        private const val LEVEL_TITLE_VIEW_TYPE = 2
        private const val LEVEL_MATCH_VIEW_TYPE = 3
        private const val GROUP_GS_FOOTBALL_VIEW_TYPE = 4
        private const val GROUP_GS_VOLLEYBALL_VIEW_TYPE = 5
    }

    /**
     * Team rows report just the team id, while match rows pass the whole MatchInfo.
     */
    interface ICupStandingAdapterListener {
        fun onTeamClick(teamId: Int)
        fun onMatchClick(match: MatchInfo)
    }

    /**
     * Every branch inflates with attachToRoot false, because RecyclerView attaches the row itself;
     * any number not listed, including -1 for an unrecognised item, falls through to the progress
     * row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            GROUP_VIEW_TYPE -> {
                StandingGroupItemHolder(LayoutInflater.from(context)
                    .inflate(getGroupTitleItemLayout(), parent, false))
            }
            LEVEL_TITLE_VIEW_TYPE -> {
                StandingLevelItemHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_layout_cups_standing_level, parent, false))
            }
            LEVEL_MATCH_VIEW_TYPE -> {
                StandingLevelMatchItemHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_layout_cups_standing_level_match, parent, false))
            }
            GROUP_GS_FOOTBALL_VIEW_TYPE -> {
                StandingGSFootballItemHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_layout_cups_standing_gs_football, parent, false))
            }
            else -> {
                // -2 marks the empty list row
                if (viewType == -2) {
                    EmptyListHolder(
                        LayoutInflater.from(context)
                            .inflate(R.layout.list_empty_row_item, parent, false)
                    )
                } else {
                    ProgressHolder(LayoutInflater.from(context)
                        .inflate(R.layout.layout_load_more_items_progress, parent, false))
                }
            }
        }
    }

    // Every sport type currently uses the football group title layout
    private fun getGroupTitleItemLayout(): Int {
        return when (sportType) {
            SportTypes.FOOTBALL -> R.layout.item_layout_cups_standing_gs_football_title
            else -> R.layout.item_layout_cups_standing_gs_football_title
        }
    }

    /**
     * Example: the list ["Final", match] gives 2 for position 0 and 3 for position 1, while an
     * empty list gives -2 for position 0, the only position getItemCount allows when not loading.
     */
    override fun getItemViewType(position: Int): Int {
        return if (list.isNotEmpty())
        {
            when (list[position]) {
                is GroupInfo -> GROUP_VIEW_TYPE
                is GSFootballInfo -> GROUP_GS_FOOTBALL_VIEW_TYPE
                is String -> LEVEL_TITLE_VIEW_TYPE
                is MatchInfo -> LEVEL_MATCH_VIEW_TYPE
                else -> -1
            }
        } else -2
    }

    /**
     * The chain tests the holder class rather than the view type, and each cast relies on
     * getItemViewType having chosen that holder for the same item class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is StandingGroupItemHolder)
        {
            holder.bind(context, list[position] as GroupInfo)
        } else if (holder is StandingLevelItemHolder)
        {
            holder.bind(context, list[position] as String)
        } else if (holder is StandingLevelMatchItemHolder) {
            val match = list[position] as MatchInfo
            holder.bind(context, match)
            // The click listener is set again on every bind because holders are recycled, and
            // otherwise a row would still report the item it showed before.
            holder.itemView.setOnClickListener { listener.onMatchClick(match) }
        } else if (holder is StandingGSFootballItemHolder) {
            val football = list[position] as GSFootballInfo
            holder.bind(context, football)
            holder.itemView.setOnClickListener { listener.onTeamClick(football.teamId) }
        } else if (holder is EmptyListHolder) {
            holder.emptyTitle.text = context.getString(R.string.NoDataFound)
        } else if (holder is ProgressHolder) {
            holder.progressBar.isIndeterminate = true
        }
    }

    /**
     * Example: an empty list that is not loading gives 1, the empty row; an empty list while
     * loading gives 0; any other case gives the list size.
     */
    override fun getItemCount(): Int {
        return if (list.isNotEmpty() || isLoading()) list.size else 1
    }
}
