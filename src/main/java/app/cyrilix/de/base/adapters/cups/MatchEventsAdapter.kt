/*
 * Shows MatchEventInfo rows with click handling, a progress row for any other object, and one
 * empty-state row when the list is empty and BaseLazyAdapter is not loading. View types follow the
 * same scheme as the other list adapters here: 1 for data, -1 for progress, -2 for empty. setList
 * replaces the backing list in both this class and the base class.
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
import app.cyrilix.de.base.adapters.holders.cupsHolders.MatchEventItemHolder
import app.cyrilix.de.base.model.cups.MatchEventInfo

class MatchEventsAdapter(private val context: Context,
                         private var events: MutableList<Any>,
                         private val listener: IMatchEventsAdapterListener
             ) : BaseLazyAdapter(events) {

  companion object {
    private const val EVENT_VIEW_TYPE = 1
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val viewHolder: RecyclerView.ViewHolder =
      when (viewType) {
        EVENT_VIEW_TYPE -> MatchEventItemHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_cups_match_event, parent, false))
        -2 -> EmptyListHolder(LayoutInflater.from(context).inflate(R.layout.list_empty_row_item, parent, false))
        else -> ProgressHolder(LayoutInflater.from(context).inflate(R.layout.layout_load_more_items_progress, parent, false))
      }

    return viewHolder
  }

  override fun getItemViewType(position: Int): Int {

    // The size test comes before indexing because getItemCount reports one row for an empty list,
    // and position 0 has no element then.
    return if (events.size > 0) {
      if (events[position] is MatchEventInfo)
        EVENT_VIEW_TYPE
      else
        -1
    }
    else {
      -2
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    if (holder is MatchEventItemHolder) {
      val event = events[position] as MatchEventInfo
      holder.bind(context, event)

      holder.itemView.setOnClickListener { listener.onEventClick(event) }
    }
    else if (holder is EmptyListHolder) {
      holder.emptyTitle.setText(context.getString(R.string.NoDataFound))
     }
    else {
      if (holder is ProgressHolder) {
        holder.progressBar.isIndeterminate = true
      }
    }

  }

  override fun getItemCount(): Int {
    // An empty list that is not loading gives 1 row, the empty message. An empty list that is
    // loading gives 0 rows. Otherwise the count is the list size, which includes any placeholder
    // entries.
    return if (events.size > 0 || isLoading())
      events.size
    else
      1      // emptyItem
  }

  public interface IMatchEventsAdapterListener {
    fun onEventClick(event: MatchEventInfo)
  }

  /**
   * Both this field and the base class's objectList must point at the new list. Otherwise, counts
   * and view types here would read a different list from the one BaseLazyAdapter works on. No
   * change notification is sent, so the view updates only after the caller notifies the adapter.
   */
  fun setList(newList: MutableList<Any>) {
    this.events = newList
    objectList = newList
  }

}
