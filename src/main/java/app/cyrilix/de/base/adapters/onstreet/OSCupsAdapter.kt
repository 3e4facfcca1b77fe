/*
 * Shows OSCupInfo rows in a RecyclerView, plus a single empty-state row when the list is empty and
 * BaseLazyAdapter's isLoading() is false, and a progress row for elements of other types.
 * getItemViewType picks a view-type code for each element, onCreateViewHolder inflates the layout
 * for that code, and onBindViewHolder fills only cup rows and passes their clicks to the listener.
 * The list given at construction is also handed to BaseLazyAdapter.
 */
package app.cyrilix.de.base.adapters.onstreet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.adapters.holders.EmptyListHolder
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.onstreetHolders.OSCupsItemHolder
import app.cyrilix.de.base.model.onstreet.OSCupInfo

class OSCupsAdapter(
    private val context: Context, private val items: List<Any>,
    val listener: OnItemClickListener
) : BaseLazyAdapter(items) {

    /**
     * Content view-type codes; -2 (empty list) and -1 (unrecognised element) are used as bare
     * literals next to these.
     */
    companion object {
        private const val TITLE_VIEW_TYPE = 0
        private const val ITEM_VIEW_TYPE = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Any code other than ITEM_VIEW_TYPE and -2, including TITLE_VIEW_TYPE and -1,
            // inflates the progress layout.
            return when (viewType) {
                ITEM_VIEW_TYPE -> {
                    val mView: View = LayoutInflater.from(context)
                        .inflate(R.layout.item_layout_os_cup, parent, false)
                    OSCupsItemHolder(mView)
                }
                -2 -> {
                    val mView: View = LayoutInflater.from(context)
                        .inflate(R.layout.list_empty_row_item, parent, false)
                    EmptyListHolder(mView)
                }
                else -> {
                    val mView: View = LayoutInflater.from(context)
                        .inflate(R.layout.layout_load_more_items_progress, parent, false)
                    ProgressHolder(mView)
                }

            }
        }


    override fun getItemViewType(position: Int): Int {
        // An empty list yields -2 for the one position getItemCount reports in that case. Strings
        // that start with "Empty" share the cup view type, and other strings get TITLE_VIEW_TYPE.
        return if (items.isEmpty()) {
            -2
        } else {
            when (items[position]) {
                is OSCupInfo -> ITEM_VIEW_TYPE
                is String -> {
                    val text = items[position] as String
                    if (text.startsWith("Empty"))
                        ITEM_VIEW_TYPE
                    else
                        TITLE_VIEW_TYPE
                }
                else -> -1
            }
        }
    }

        @OptIn(ExperimentalStdlibApi::class)
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            if (holder is OSCupsItemHolder) {
                val cup = items[position] as OSCupInfo
                holder.bind(context, cup)
                // The click handler is set again on each bind, so a recycled row reports the cup
                // it currently shows.
                holder.itemView.setOnClickListener {
                    listener.onCupClick(cup)
                }
            }
        }

    override fun getItemCount(): Int {
        var itemCount = items.size
        // Example: 0 items while not loading gives 1 (the empty row), 0 items while loading gives
        // 0, and 5 items gives 5.
        if (items.size <= 0 && !isLoading()) {
            itemCount = 1
        }
        return itemCount
    }

    interface OnItemClickListener {
        fun onCupClick(cup: OSCupInfo)
    }

}
