/*
 * Shows nearby search results through the lazy-loading base adapter, mapping each position to a
 * result row, a load-more progress row or a single empty-list row. The row kind follows the
 * entry's type. The item count adds the empty row only when the list is empty and no load is
 * running. Result rows are bound with the shared click listener.
 */
package app.cyrilix.de.base.adapters.onstreet

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.adapters.holders.EmptyListHolder
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.onstreetHolders.match.OSNearbyItemHolder
import app.cyrilix.de.base.model.onstreet.OSSearchInfo

class NearbyItemsAdapter(
    private val context: Context,
    private val searchResults: List<Any>
) : BaseLazyAdapter(searchResults) {

    public var onSearchResultClickListener: OnSearchResultClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        lateinit var holder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(context)
        when (viewType) {
            // empty list row
            -2 -> {
                val view = inflater.inflate(R.layout.list_empty_row_item, parent, false)
                holder = EmptyListHolder(view)
            }

            // load-more progress row
            -1 -> {
                val view = inflater.inflate(R.layout.layout_load_more_items_progress, parent, false)
                holder = ProgressHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.os_nearby_item, parent, false)
                holder = OSNearbyItemHolder(view)
            }
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only result rows are bound here; empty and progress holders get no data.
        if (holder is OSNearbyItemHolder) {
            val searchInfo = searchResults[position]
            if (searchInfo is OSSearchInfo) {
                holder.bind(searchInfo, onSearchResultClickListener)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (searchResults.isNotEmpty()) {
            val item = searchResults[position]
            // -3 marks a result; any entry that is not OSSearchInfo is shown as the progress row.
            if (item is OSSearchInfo) -3 else -1
        } else
            -2
    }

    override fun getItemCount(): Int {
        // Empty and idle gives one row, typed -2 for the empty layout; empty while loading gives
        // zero rows, so no progress row appears until something is in the list.
        return if (searchResults.size <= 0 && !isLoading()) 1 else searchResults.size
    }

    interface OnSearchResultClickListener {
        fun onSearchResultClick(search: OSSearchInfo)
    }
}
