/*
 * Shows fun-run start types as grid cells, with a progress row used when there are no items. The
 * mutable list is handed to BaseLazyAdapter as the same object, so items added through the base
 * class are seen here too. Once the list has items, getItemViewType returns the start-type cell
 * for every position, and onCreateViewHolder uses the progress layout for any other view type.
 */
package app.cyrilix.de.base.adapters.health

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.healthHolders.FunRunStartTypeHolder
import app.cyrilix.de.base.enums.health.FunRunStartType

class FunRunStartTypeAdapter(
    private val context: Context,
    private val list: MutableList<Any>,
) : BaseLazyAdapter(list) {

    companion object {
        const val START_TYPE_VIEW_TYPE = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            START_TYPE_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.grid_funrun_start_type_layout, parent, false)
                FunRunStartTypeHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.layout_load_more_items_progress, parent, false)
                ProgressHolder(view)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is FunRunStartTypeHolder) {
            // The cast throws if the list holds anything other than a FunRunStartType, because the
            // view type is chosen from the list size alone and not from each item's class.
            val item = list[position] as FunRunStartType
            viewHolder.bind(context, item)
            viewHolder.itemView.setOnClickListener {

            }
        } else if (viewHolder is ProgressHolder) {
            viewHolder.progressBar.isIndeterminate = true
            viewHolder.itemView.setOnClickListener(null)
        }
    }

    override fun getItemCount(): Int {
        // An empty list gives one progress row while isLoading() is false and no rows while it is
        // true; a list of three items gives a count of 3.
        return if (list.isEmpty() && !isLoading()) 1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (list.isEmpty()) {
            -1
        } else {
            START_TYPE_VIEW_TYPE
        }
    }

}
