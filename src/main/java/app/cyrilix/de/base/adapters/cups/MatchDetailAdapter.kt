/*
 * Lays out a match detail screen from a list whose entry types decide the rows: a MatchInfo, a
 * String date-time, a two-element list of MDFootballInfo, a StadiumInfo, and any other object as a
 * progress row. getItemViewType maps each entry's runtime class to a view type, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder casts the entry back according
 * to the holder's class, so the two mappings must stay in step. Only the stadium row is clickable,
 * and it reports its StadiumInfo to the listener.
 */
package app.cyrilix.de.base.adapters.cups

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.DateTimeItemHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.MDFootballItemHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.MatchInfoItemHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.StadiumItemHolder
import app.cyrilix.de.base.model.cups.MDFootballInfo
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.model.cups.StadiumInfo

class MatchDetailAdapter(private val context: Context,
                         private val details: MutableList<Any>,
                         private val listener: IMatchDetailAdapterListener

                        ) : BaseLazyAdapter(details) {

  companion object {
    private const val DATETIME_VIEW_TYPE = 1
    private const val DETAILS_VIEW_TYPE = 2
    private const val STADIUM_VIEW_TYPE = 3
    private const val INFO_VIEW_TYPE = 4
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val viewHolder: RecyclerView.ViewHolder =
      when (viewType) {
        DATETIME_VIEW_TYPE -> DateTimeItemHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_cups_datetime, parent, false))
        DETAILS_VIEW_TYPE -> MDFootballItemHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_cups_md_football, parent, false))
        STADIUM_VIEW_TYPE -> StadiumItemHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_cups_stadium, parent, false))
        INFO_VIEW_TYPE -> MatchInfoItemHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_cups_match_info, parent, false))
        else -> ProgressHolder(LayoutInflater.from(context).inflate(R.layout.layout_load_more_items_progress, parent, false))
      }

    return viewHolder
  }

  /**
   * Entries are classified purely by runtime type. Any String anywhere in the list becomes a
   * date-time row, and any MutableList becomes a details row whatever it contains.
   */
  override fun getItemViewType(position: Int): Int {
    return when (details[position]) {
      is MatchInfo -> INFO_VIEW_TYPE
      is String -> DATETIME_VIEW_TYPE
      is MutableList<*> -> DETAILS_VIEW_TYPE
      is StadiumInfo -> STADIUM_VIEW_TYPE
      else -> -1
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    if (holder is MatchInfoItemHolder) {
      val matchInfo = details[position] as MatchInfo
      holder.bind(context, matchInfo)
    }
    else
      if (holder is DateTimeItemHolder) {
        val datetime = details[position] as String
        holder.bind(context, datetime)
      }
      else
        if (holder is MDFootballItemHolder) {
          // This list must hold at least two entries, and both must be MDFootballInfo. With fewer
          // entries the index read throws, and another element type fails the cast. Type arguments
          // are erased, so only the elements themselves get checked.
          val mdinfoList = details[position] as MutableList<*>
          val mdinfo1 = mdinfoList[0] as MDFootballInfo
          val mdinfo2 = mdinfoList[1] as MDFootballInfo
          holder.bind(context, mdinfo1, mdinfo2)
        }
        else
          if (holder is StadiumItemHolder) {
            val stadium = details[position] as StadiumInfo
            holder.bind(context, stadium)
            // The listener receives the whole StadiumInfo, even though its parameter is named as
            // an id.
            holder.itemView.setOnClickListener { listener.onStadiumClick(stadium) }
          }
          else
            if (holder is ProgressHolder) {
              holder.progressBar.isIndeterminate = true
            }
  }

  override fun getItemCount(): Int {
    return details.size
  }

  public interface IMatchDetailAdapterListener {
    fun onStadiumClick(stadiumId: StadiumInfo)
  }

}
