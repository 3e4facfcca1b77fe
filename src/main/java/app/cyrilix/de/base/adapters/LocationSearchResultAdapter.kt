/*
 * Shows location search results, or a single progress row while the list is empty. getItemViewType
 * returns SEARCH_RESULT_VIEW_TYPE for every position when there are results and -1 when there are
 * none. onCreateViewHolder maps that value to a result holder or a progress holder. Tapping a
 * result passes its LocationSearchResultInfo to the listener.
 */
package app.cyrilix.de.base.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.searchResultHolders.BaseLocationSearchResultViewHolder
import app.cyrilix.de.base.model.LocationSearchResultInfo

class LocationSearchResultAdapter(
        private val context: Context,
        private var searchResults: List<Any>,
        val listener: OnItemClickListener) : BaseLazyAdapter(searchResults)  {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view: View
        return when (viewType) {
            SEARCH_RESULT_VIEW_TYPE -> {
                view = inflater.inflate(R.layout.item_layout_location_search_result, parent, false)
                BaseLocationSearchResultViewHolder(view)
            }
            else -> {
                view = inflater.inflate(R.layout.layout_load_more_items_progress, parent, false)
                ProgressHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type check guards the cast; an item of another type in a non-empty list gets a
        // result holder but is left unbound.
        if (holder is BaseLocationSearchResultViewHolder && searchResults[position] is LocationSearchResultInfo) {
            val info = searchResults[position] as LocationSearchResultInfo
            holder.bind(context, info)
            holder.itemView.setOnClickListener{ listener.onItemClick(info) }
        } else if (holder is ProgressHolder) {
            holder.progressBar.isIndeterminate = true
        }
    }

    override fun getItemCount(): Int {
        // An empty list still yields one row, which getItemViewType turns into the spinner. For
        // example, 0 results gives 1 row and 3 results gives 3.
        return if (searchResults.isNotEmpty()) searchResults.size else 1
    }

    override fun getItemViewType(position: Int): Int {
        // The type is chosen for the whole list, not per item, so a mix of results and progress
        // rows never appears.
        return if(searchResults.isNotEmpty()) SEARCH_RESULT_VIEW_TYPE else -1
    }

    interface OnItemClickListener{
        fun onItemClick(obj: LocationSearchResultInfo)
    }

    companion object {
        private const val SEARCH_RESULT_VIEW_TYPE = 0
    }
}
