/*
 * Shows every CalorieActivityRate value as a selectable row and highlights the chosen one.
 * selectedItemIndex holds the highlighted position and starts at -1 for none. A tap runs
 * selectItemAt and then notifies the listener, and each rebind paints the row's background from
 * that index. The base class gets a copy of the array, but binding reads the array itself.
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
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.healthHolders.HealthActivityRateHolder
import app.cyrilix.de.base.enums.health.CalorieActivityRate

class HealthActivityRateSelectorAdapter(
    private val context: Context,
    private val list: Array<CalorieActivityRate>,
    private val delegate: HealthActivityRateSelectorListener,
    ) : BaseLazyAdapter(list.toMutableList()) {

    companion object {
        const val ACTIVITY_RATE_VIEW_TYPE = 1
    }

    /**
     * -1 means no row is highlighted; a value of 0 or more is a list position.
     */
    private var selectedItemIndex = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            ACTIVITY_RATE_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.health_activity_rate_item_layout, parent, false)
                HealthActivityRateHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.layout_load_more_items_progress, parent, false)
                ProgressHolder(view)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is HealthActivityRateHolder) {
            val item = list[position]
            viewHolder.bind(context, item)
            if (selectedItemIndex == position)
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.slc_sc20))
            else
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)

            viewHolder.itemView.setOnClickListener {
                // position is the value captured when this row was bound. The selection is updated
                // before the listener is told, so both row refreshes are already requested when
                // onClick runs.
                selectItemAt(position)
                delegate.onClick(item, position)
            }

        } else if (viewHolder is ProgressHolder) {
            viewHolder.progressBar.isIndeterminate = true
            viewHolder.itemView.setOnClickListener(null)
        }

    }

    /**
     * Public, so a caller can preselect a row. Only the old and new rows are redrawn: with row 2
     * selected and row 5 tapped, row 2 rebinds as transparent and row 5 rebinds with the highlight
     * colour. Tapping the selected row again notifies that row twice.
     */
    fun selectItemAt(position: Int) {
        if (selectedItemIndex >= 0)
            notifyItemChanged(selectedItemIndex)

        selectedItemIndex = position
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int {
        return if (list.isEmpty() && !isLoading()) 1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (list.isEmpty()) {
            -1
        } else {
            ACTIVITY_RATE_VIEW_TYPE
        }
    }

    interface HealthActivityRateSelectorListener {
        fun onClick(activityRate: CalorieActivityRate, adapterPosition: Int)
    }

}
