/*
 * Binds search results to RecyclerView rows. Scopes 1 to 4 use the result layout, and any other
 * scope, or a -1 entry, uses the progress layout. Each result row gets its result and the optional
 * click listener, through which the holder reports user and tag taps. The row count is the size of
 * the results list, with no extra row added here.
 */
package app.cyrilix.de.base.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.searchResultHolders.BaseSearchResultViewHolder
import app.cyrilix.de.base.model.SearchResultInfo
import app.cyrilix.de.cyrilix.sp0022.SP0022ListVP

/**
 * Subclasses supply the presenter. The base adapter shares the results list, so its loading
 * marker is one of the rows.
 */
abstract class SearchResultAdapter(
    private val context: Context,
    private val searchResults: List<SearchResultInfo>,
    private val searchScope: Int,
    private val listener: SearchResultClickListener? = null
) :
    BaseLazyAdapter(searchResults) {

    companion object {
        private const val SEARCH_RESULT_VIEW_TYPE = 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val holder: RecyclerView.ViewHolder = if (viewType == SEARCH_RESULT_VIEW_TYPE) {
            val lytProductView: View =
                inflater.inflate(R.layout.item_layout_search_result, parent, false)
            BaseSearchResultViewHolder(lytProductView)
        } else {
            val loadMoreLayout: View = inflater.inflate(
                R.layout.layout_load_more_items_progress,
                parent,
                false
            )
            ProgressHolder(loadMoreLayout)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseSearchResultViewHolder) {
            // The listener goes to the holder as given, so it is null whenever none was passed to
            // the constructor.
            holder.bind(context, searchResults[position], listener)
        } else if (holder is ProgressHolder) {
            holder.progressBar.isIndeterminate = true
        }
    }

    override fun getItemCount(): Int {
        return searchResults.size
    }

    override fun getItemViewType(position: Int): Int {
        // Search scopes 1 to 4 are shown as search result rows
        return if (objectList[position] == -1) -1 else when (searchScope) {
            1, 2, 3, 4 -> SEARCH_RESULT_VIEW_TYPE
            else -> -1
        }
    }

    /**
     * Each subclass returns the presenter it works with. This class does not call it itself.
     */
    abstract fun getPresenter(): SP0022ListVP

    interface SearchResultClickListener {
        fun onUserClick(personId: Int)
        fun onTagClick(hashTag: String)
    }
}
