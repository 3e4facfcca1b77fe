/*
 * Lists calories-burned entries as selectable rows, shows a progress row for any other kind of
 * item, and shows an empty-state row when the list is empty. getItemViewType decides for each
 * position: 1 for CalorieBurnedInfo, -1 for anything else and -2 for an empty list.
 * onCreateViewHolder and onBindViewHolder then branch on that type and on the holder class. A tap
 * updates selectedItemIndex through selectItemAt before calling the listener. The list is passed
 * to BaseLazyAdapter as the same object.
 */
package app.cyrilix.de.base.adapters.health

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.adapters.holders.EmptyListHolder
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.healthHolders.HealthCalorieBurnedHolder
import app.cyrilix.de.base.model.health.CalorieBurnedInfo

class HealthCalorieBurnedAdapter(
    private val context: Context,
    private val list: MutableList<Any>,
    private val delegate: HealthCalorieBurnedListener,
) : BaseLazyAdapter(list) {

    companion object {
        const val CALORIE_BURNED_VIEW_TYPE = 1
    }

    /**
     * -1 means nothing is highlighted.
     */
    private var selectedItemIndex = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            CALORIE_BURNED_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.health_calorie_burned_item_layout, parent, false)
                HealthCalorieBurnedHolder(view)
            }
            -2 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.list_empty_row_item, parent, false)
                EmptyListHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.layout_load_more_items_progress, parent, false)
                ProgressHolder(view)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is HealthCalorieBurnedHolder) {
            val item = list[position]
            // This cast also narrows item to CalorieBurnedInfo for the click lambda below, which
            // is what lets it be passed to onClick.
            viewHolder.bind(context, item as CalorieBurnedInfo)

            if (selectedItemIndex == position)
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.slc_sc20))
            else
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)

            viewHolder.itemView.setOnClickListener {
                // position is fixed at bind time, so if rows move without a rebind, the old index
                // is reported.
                selectItemAt(position)
                delegate.onClick(item, position)
            }
        } else if (viewHolder is ProgressHolder) {
            viewHolder.progressBar.isIndeterminate = true
            viewHolder.itemView.setOnClickListener(null)
        } else if (viewHolder is EmptyListHolder) {
            viewHolder.emptyTitle.text = context.getString(R.string.NoDataFound)
            viewHolder.emptyIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cb_empty))
            val layoutParams = viewHolder.emptyIcon.layoutParams
            // The multiplication happens before the integer division, so a screen 1080 pixels wide
            // gives a square icon of 216 pixels without losing the fraction early.
            val size = 20 * context.resources.displayMetrics.widthPixels / 100
            layoutParams.height = size
            layoutParams.width = size
            viewHolder.emptyIcon.layoutParams = layoutParams

        }

    }

    private fun selectItemAt(position: Int) {
        if (selectedItemIndex >= 0)
            notifyItemChanged(selectedItemIndex)

        selectedItemIndex = position
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int {
        // An empty list gives one row while isLoading() is false, and getItemViewType turns that
        // row into the -2 empty state; while isLoading() is true, there are no rows.
        return if (list.isEmpty() && !isLoading()) 1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (list.size > 0) {
            // Any entry that is not a CalorieBurnedInfo gets -1 and is drawn with the progress
            // layout.
            if (list[position] is CalorieBurnedInfo)
                CALORIE_BURNED_VIEW_TYPE
            else
                -1
        } else {
            -2
        }
    }

    interface HealthCalorieBurnedListener {
        fun onClick(burnedInfo: CalorieBurnedInfo, adapterPosition: Int)
    }

}
