/*
 * Lists cups, their matches and extra rows in one RecyclerView list whose items are CupInfo,
 * MatchInfo or Int markers. getItemViewType maps each item to a view type: a CupInfo becomes a
 * plain card or a banner depending on its cover, and an Int becomes the cover row, the loading row
 * or a "more" row for the cup with that id. onCreateViewHolder inflates the matching holder and
 * passes the listener to the card, banner and more holders. onBindViewHolder fills each holder and
 * sends taps to ICupsAdapterListener. An empty list is shown as a single empty-state row.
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
import app.cyrilix.de.base.adapters.holders.cupsHolders.CupBannerItemHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.CupItemHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.CupMoreItemHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.MatchItemHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.SP0011CoverHolder
import app.cyrilix.de.base.model.cups.CupInfo
import app.cyrilix.de.base.model.cups.MatchInfo

class CupsAdapter(
    private val context: Context,
    private val cups: List<Any>,
    private val listener: ICupsAdapterListener
) : BaseLazyAdapter(cups) {

    /**
     * onCupClick serves both plain and banner cup rows, and onMoreClick receives the CupInfo found
     * from a more row's id.
     */
    interface ICupsAdapterListener {
        fun onCupClick(cup: CupInfo)
        fun onMoreClick(cup: CupInfo)
        fun onMatchDetailClick(matchInfo: MatchInfo)
        fun onStartClick()
        fun onTeamClick(teamId: Int)
    }

    /**
     * COVER_VIEW_TYPE equals the -10 marker item, so a cover row is placed in the list as the Int
     * -10.
     */
    companion object {
        const val CUP_VIEW_TYPE = 0
        const val MATCH_VIEW_TYPE = 1
        const val MORE_VIEW_TYPE = 2
        const val CUP_BANNER_VIEW_TYPE = 3
        const val COVER_VIEW_TYPE = -10
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            COVER_VIEW_TYPE -> {
                SP0011CoverHolder(
                    LayoutInflater.from(context).inflate(R.layout.sp0011_cover_item, parent, false)
                )
            }
            CUP_BANNER_VIEW_TYPE -> {
                return CupBannerItemHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_layout_cups_cup_banner, parent, false)
                    , listener
                )
            }
            CUP_VIEW_TYPE -> {
                CupItemHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_layout_cups_cup, parent, false), listener
                )
            }
            MORE_VIEW_TYPE -> {
                CupMoreItemHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_layout_more, parent, false), listener
                )
            }
            MATCH_VIEW_TYPE -> {
                MatchItemHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_layout_cups_match, parent, false)
                )
            }
            -2 -> {
                EmptyListHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.list_empty_row_item, parent, false)
                )
            }
            else -> ProgressHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.layout_load_more_items_progress, parent, false)
            )
        }
    }

    /**
     * Example: a CupInfo with an empty cover gives 0 and one with any cover gives 3, the Int 42
     * gives 2, and an empty list gives -2.
     */
    override fun getItemViewType(position: Int): Int {
        return if (cups.isNotEmpty()) {
            when (val item = cups[position]) {
                is CupInfo -> if (item.cover.isEmpty()) CUP_VIEW_TYPE else CUP_BANNER_VIEW_TYPE
                // An Int item is the cover marker (-10), the progress marker (-1) or the id of the
                // cup a "more" row belongs to
                is Int -> if (item == -10) COVER_VIEW_TYPE else if (item == -1) -1 else MORE_VIEW_TYPE
                is MatchInfo -> MATCH_VIEW_TYPE
                else -> -1
            }
        } else -2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CupBannerItemHolder)
        {
            val cup = (cups[position] as CupInfo)
            holder.bind(context, cup)
            holder.itemView.setOnClickListener {
                listener.onCupClick(cup)
            }
        }
        else if (holder is CupItemHolder)
        {
            val cup = (cups[position] as CupInfo)
            holder.bind(context, cup)
            holder.itemView.setOnClickListener {
                listener.onCupClick(cup)
            }
        } else if (holder is MatchItemHolder)
        {
            val matchDetail = (cups[position] as MatchInfo)
            holder.bind(context, matchDetail, false)
            holder.itemView.setOnClickListener { listener.onMatchDetailClick(matchDetail) }
        } else if (holder is CupMoreItemHolder)
        {
            // The Int item is a cup id, and the CupInfo with that id is found by scanning the same
            // list, so the cast expects such a cup to be present there. The holder itself is bound
            // with only the id.
            val cupId = (cups[position] as Int)
            val cup = cups.firstOrNull {
                it is CupInfo && it.cupId == cupId
            } as CupInfo
            holder.bind(context, cupId)
            // The click hands over the looked-up CupInfo rather than the id.
            holder.itemView.setOnClickListener { listener.onMoreClick(cup) }
        } else if (holder is SP0011CoverHolder)
        {
            // The cover holder gets the listener at bind time, not when it is created.
            holder.bind(listener)
        } else if (holder is EmptyListHolder) {
            holder.emptyTitle.text = context.getString(R.string.NoDataFound)
        }
    }

    /**
     * With no items and no load in progress, one row is reported so that position 0 maps to the -2
     * empty view; while loading with no items, there are no rows.
     */
    override fun getItemCount(): Int {
        return if (cups.isNotEmpty() || isLoading()) cups.size else 1
    }
}
