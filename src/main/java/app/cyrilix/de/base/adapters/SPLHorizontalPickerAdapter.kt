/*
 * Shows list items as picker entries in a RecyclerView, using each item's toString as its text,
 * and reports taps to the listener with that text and the row position. The adapter keeps one
 * selected index. A tap only calls the listener, so the caller must call selectItemAt to move the
 * highlight. When the list is empty and nothing is loading, a single progress row takes the place
 * of the items.
 */
package app.cyrilix.de.base.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.SPLHorizontalPickerHolder

class SPLHorizontalPickerAdapter(
    private val context: Context,
    private val list: List<Any>,
    private val delegate: SPLHorizontalPickerListener
) : BaseLazyAdapter(list) {
    companion object {
        const val VIEW_TYPE = 1
    }

    /**
     * -1 means no entry is highlighted. bind compares each position against this value to decide
     * whether that row is drawn as selected.
     */
    private var selectedItemIndex: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == VIEW_TYPE) {
            val lytProductView: View = inflater.inflate(
                R.layout.spl_horizontal_picker_item_layout,
                parent,
                false
            )
            SPLHorizontalPickerHolder(lytProductView)
        } else {
            val loadMoreLayout: View = inflater.inflate(
                R.layout.layout_load_more_items_progress,
                parent,
                false
            )
            ProgressHolder(loadMoreLayout)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SPLHorizontalPickerHolder) {
            val item = list[position]
            holder.bind(context, item.toString(), selectedItemIndex == position)
            holder.itemView.setOnClickListener {
                delegate.onClick(item.toString(), position)
            }
        } else if (holder is ProgressHolder) {
            holder.progressBar.isIndeterminate = true
            // Progress rows get no click action.
            holder.itemView.setOnClickListener(null)
        }
    }

    fun selectItemAt(position: Int) {
        // Redraws the old row first so its highlight is removed. When the index is -1, there is no
        // old row to redraw.
        if (selectedItemIndex >= 0) {
            notifyItemChanged(selectedItemIndex)
        }

        selectedItemIndex = position
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int {
        // Example: an empty list with no load running gives 1 row, which getItemViewType marks -1,
        // so a progress holder is built. An empty list while loading gives 0 rows.
        return if (list.isEmpty() && !isLoading()) {
            1
        } else {
            list.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (list.isEmpty()) {
            -1
        } else VIEW_TYPE
    }

    interface SPLHorizontalPickerListener {
        fun onClick(title: String, position: Int)
    }

}
