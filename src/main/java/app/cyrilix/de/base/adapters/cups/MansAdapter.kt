/*
 * Shows ManInfo rows, a load-more progress row for any other object, and a single empty-state row
 * when the list has no entries. getItemCount reports that extra row only when BaseLazyAdapter is
 * not loading. getItemViewType returns -2 for the empty row, so onCreateViewHolder inflates the
 * empty layout for it. No click handlers are attached to the rows.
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
import app.cyrilix.de.base.adapters.holders.cupsHolders.ManItemHolder
import app.cyrilix.de.base.model.cups.ManInfo

class MansAdapter(private val context: Context,
                  private val mans: MutableList<Any>
             ) : BaseLazyAdapter(mans) {

  companion object {
    private const val MAN_VIEW_TYPE = 1
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val viewHolder: RecyclerView.ViewHolder =
      when (viewType) {
        MAN_VIEW_TYPE -> ManItemHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_cups_man, parent, false))
        -2 -> EmptyListHolder(LayoutInflater.from(context).inflate(R.layout.list_empty_row_item, parent, false))
        else -> ProgressHolder(LayoutInflater.from(context).inflate(R.layout.layout_load_more_items_progress, parent, false))
      }

    return viewHolder
  }

  /**
   * With an empty list, position 0 is the placeholder row counted by getItemCount, so the size
   * test must come before indexing. The -2 returned here must match the case in
   * onCreateViewHolder.
   */
  override fun getItemViewType(position: Int): Int {

    return if (mans.size > 0) {
      if (mans[position] is ManInfo)
        MAN_VIEW_TYPE
      else
        -1
    }
    else {
      -2
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    if (holder is ManItemHolder) {
      val man = mans[position] as ManInfo
      holder.bind(context, man)
      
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
    // For example, an empty list that is not loading gives 1 row showing the no-data message. An
    // empty list that is loading gives 0 rows, so no empty message shows while loading.
    return if (mans.size > 0 || isLoading())
      mans.size
    else
      1      // emptyItem
  }

  public interface IMansAdapterListener {
    fun onManClick(man: ManInfo)
  }

}
