/*
 * Lays out an event's lineups in a RecyclerView built on BaseLazyAdapter, with group header rows,
 * player rows and a fallback progress row. When the list is empty, the item count and view type
 * together show one "no data" row unless a load is in progress. setList swaps the backing list for
 * both this class and the base class.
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
import app.cyrilix.de.base.adapters.holders.cupsHolders.APIEventLineupItemHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.APIEventStaticsItemHolder
import app.cyrilix.de.base.model.cups.APIEventStaticInfo
import app.cyrilix.de.base.model.cups.APILineupsInfo

class APIEventLineupsAdapter(
    private val context: Context,
    private var lineups: MutableList<Any>,
    private val listener: IAPIEventLineupsAdapterListener
): BaseLazyAdapter(lineups) {
    /**
     * -1 (an unknown item) falls through to the progress layout, and -2 is only produced for the
     * empty-list row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            TITLE_VIEW_TYPE->{
                APIEventStaticsItemHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_cups_api_event_static, parent, false))
            }
            LINEUP_VIEW_TYPE->{
                APIEventLineupItemHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_cups_api_event_lineup, parent, false))
            }
            // empty list row
            -2->{
                EmptyListHolder(LayoutInflater.from(context).inflate(R.layout.list_empty_row_item, parent, false))
            }
            else->{
                ProgressHolder(LayoutInflater.from(context).inflate(R.layout.layout_load_more_items_progress, parent, false))
            }
        }
    }

    companion object{
        private const val TITLE_VIEW_TYPE = 1
        private const val LINEUP_VIEW_TYPE = 2
    }

    override fun getItemViewType(position: Int): Int {
        // With an empty list getItemCount reports 1, so position 0 arrives here with nothing to
        // index and gets -2 instead.
        return if (lineups.size > 0) {
            when (lineups[position]) {
                is APIEventStaticInfo.APIGroupStaticInfo -> {
                    TITLE_VIEW_TYPE
                }
                is APILineupsInfo.APILineupPlayerInfo -> {
                    LINEUP_VIEW_TYPE
                }
                else -> {
                    -1
                }
            }
        }else{
            // empty list row
            -2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is APIEventStaticsItemHolder -> {
                holder.bind(context, lineups[position] as APIEventStaticInfo.APIGroupStaticInfo)
            }
            is APIEventLineupItemHolder -> {
                val lineup = lineups[position] as APILineupsInfo.APILineupPlayerInfo
                holder.bind(context, lineup, listener)
                // The holder also receives the listener. The row click is set on each bind, so a
                // recycled row reports the player it now shows.
                holder.itemView.setOnClickListener {
                    listener.onLineupClick(lineup)
                }
            }
            is EmptyListHolder->{
                holder.emptyTitle.text = context.getString(R.string.NoDataFound)
            }
            is ProgressHolder->{
                holder.progressBar.setIndeterminate(true)
            }
        }
    }

    /**
     * An empty list while loading gives 0 rows. An empty list when idle gives 1, the "no data"
     * row. Otherwise there is one row per item, so 12 items give 12 rows.
     */
    override fun getItemCount(): Int {
        return if (lineups.size > 0){
            lineups.size
        }else{
            if (isLoading())
                lineups.size
            else
                1
        }
    }

    /**
     * Both references change together because this class indexes lineups while the base class
     * reads objectList, which would otherwise still point at the old list. No notify call is made
     * here.
     */
    fun setList(newList: MutableList<Any>) {
        lineups = newList
        objectList = lineups
    }

    interface IAPIEventLineupsAdapterListener{
        fun onLineupClick(lineup: APILineupsInfo.APILineupPlayerInfo)
        fun getLineupTeam(): APILineupsInfo.APILineupTeamInfo
    }

}
