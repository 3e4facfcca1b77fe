/*
 * Lays out a season's standings as one RecyclerView list mixing cup tree level titles, cup tree
 * round blocks, group titles and group standing rows, plus a progress row and an empty-list row.
 * getItemViewType tells items apart by class and, for strings, by a leading "#".
 * onCreateViewHolder maps each type to a layout and holder, and onBindViewHolder casts the item
 * back according to the holder's class. Because each type comes from the item itself, the caller
 * sets the layout only through the order and kind of objects it puts in the list.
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
import app.cyrilix.de.base.adapters.holders.cupsHolders.APISeasonCupTreesItemHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.APISeasonStandingItemHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.APISeasonStandingTitleItemHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.StandingLevelItemHolder
import app.cyrilix.de.base.model.cups.APISeasonCupTreesInfo
import app.cyrilix.de.base.model.cups.APISeasonStandingInfo

class APISeasonStandingAdapter(private val context: Context,
                               private val list: List<Any>,
                               private val listener: IAPISeasonStandingAdapterListener):
    BaseLazyAdapter(list) {

    companion object{
        /**
         * These numbers need only differ from each other and from the literals -1 (progress) and
         * -2 (empty) used below.
         */
        private const val CUPTREE_TITLE_VIEW_TYPE = 1
        private const val CUPTREE_EVENT_VIEW_TYPE = 2
        private const val GROUP_STANDING_TITLE_VIEW_TYPE = 3
        private const val GROUP_STANDING_VIEW_TYPE = 4
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when(viewType){
            CUPTREE_TITLE_VIEW_TYPE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_layout_cups_standing_level, parent, false)
                holder = StandingLevelItemHolder(view)
            }
            CUPTREE_EVENT_VIEW_TYPE -> {
                // Round blocks reuse the event row layout but are bound by their own holder class.
                val view = LayoutInflater.from(context).inflate(R.layout.item_layout_cups_api_event, parent, false)
                holder = APISeasonCupTreesItemHolder(view)
            }
            GROUP_STANDING_TITLE_VIEW_TYPE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_layout_cups_api_standing_gs_title, parent, false)
                holder = APISeasonStandingTitleItemHolder(view)
            }
            GROUP_STANDING_VIEW_TYPE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_layout_cups_api_standing_gs, parent, false)
                holder = APISeasonStandingItemHolder(view)
            }
            -2 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.list_empty_row_item, parent, false)
                holder = EmptyListHolder(view)
            }
            else ->{
                val view = LayoutInflater.from(context).inflate(R.layout.layout_load_more_items_progress, parent, false)
                holder = ProgressHolder(view)
            }
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // An empty list gives -2 at every position, which matches the single "no data" row that
        // getItemCount reports.
        return if(list.isNotEmpty()){
            when(list[position]){
                is APISeasonCupTreesInfo.APISeasonCupTreesRoundBlockInfo -> CUPTREE_EVENT_VIEW_TYPE
                is APISeasonStandingInfo.APISeasonStandingRowInfo -> GROUP_STANDING_VIEW_TYPE
                is String -> {
                    // Strings prefixed with "#" are cup tree level titles, others are group titles
                    if((list[position] as String).startsWith("#")){
                        // For example "#Final" gives CUPTREE_TITLE_VIEW_TYPE and "Group A" gives
                        // GROUP_STANDING_TITLE_VIEW_TYPE, while an object that is none of the
                        // three handled kinds falls to -1 and the progress row.
                        CUPTREE_TITLE_VIEW_TYPE
                    }else{
                        GROUP_STANDING_TITLE_VIEW_TYPE
                    }
                }
                else -> -1
            }
        }else{
            -2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is APISeasonStandingItemHolder) {
            // Each cast depends on getItemViewType and onCreateViewHolder pairing every holder
            // class with exactly one kind of item.
            val item = list[position] as APISeasonStandingInfo.APISeasonStandingRowInfo
            holder.bind(context, item)

        } else if (holder is APISeasonStandingTitleItemHolder) {
            val item = list[position] as String
            // Group titles never start with "#", so this only removes a "#" inside the text; for
            // example "Group #2" is shown as "Group 2".
            holder.bind(context, item.replace("#", ""))

        } else if (holder is StandingLevelItemHolder) {
            val item = list[position] as String
            // Level titles reach the holder with their leading "#" still in place, so "#Final" is
            // passed unchanged.
            holder.bind(context, item)

        } else if (holder is APISeasonCupTreesItemHolder) {
            val item = list[position] as APISeasonCupTreesInfo.APISeasonCupTreesRoundBlockInfo
            holder.bind(context, item)
            holder.itemView.setOnClickListener {
            }

        } else if (holder is EmptyListHolder) {
            holder.emptyTitle.text = context.getString(R.string.NoDataFound)

        } else if (holder is ProgressHolder) {
            holder.progressBar.isIndeterminate = true
        }
    }

    override fun getItemCount(): Int {
        // With items there is one row per item, with no items and isLoading() false there is one
        // empty-message row, and with no items while loading there are zero rows.
        return if (list.isNotEmpty() || isLoading()) {
            list.size
        } else {
            1
        }
    }

    interface IAPISeasonStandingAdapterListener {
        fun onDetailClick(event: APISeasonStandingInfo)
    }
}
