/*
 * Feeds a RecyclerView with APIEventInfo rows, plus a load-more progress row and an empty-list
 * row. getItemViewType picks a type per position from the item's class, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder fills that holder and sends clicks
 * to the listener.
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
import app.cyrilix.de.base.adapters.holders.cupsHolders.APIEventItemHolder
import app.cyrilix.de.base.model.cups.APIEventInfo

class APISeasonEventAdapter(private val context: Context,
                            private val list: List<Any>,
                            private val listener: IAPISeasonEventAdapterListener):
    BaseLazyAdapter(list) {

    companion object{
        /**
         * Event rows use this positive type, while the literals -1 (progress) and -2 (empty) below
         * mark the other two rows.
         */
        const val API_EVENT_VIEW_TYPE = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when(viewType){
            API_EVENT_VIEW_TYPE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_layout_cups_api_event, parent, false)
                holder = APIEventItemHolder(view)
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
        // An empty list gives -2, the "no data" row, and a non-event item such as a loading
        // placeholder gives -1, the progress row.
        return if(list.isNotEmpty()){
            when(list[position]){
                is APIEventInfo -> API_EVENT_VIEW_TYPE
                else -> -1
            }
        }else{
            -2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is APIEventItemHolder) {
            // The cast holds because only positions holding an APIEventInfo get
            // API_EVENT_VIEW_TYPE and so an APIEventItemHolder.
            val item = list[position] as APIEventInfo
            holder.bind(context, item)
            // The listener is set on every bind so that a recycled view reports the event it shows
            // now, not an earlier one.
            holder.itemView.setOnClickListener {
                listener.onEventDetailClick(item)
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

    interface IAPISeasonEventAdapterListener {
        fun onEventDetailClick(event: APIEventInfo)
    }
}
