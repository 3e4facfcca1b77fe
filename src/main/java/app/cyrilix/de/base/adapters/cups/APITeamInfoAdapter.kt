/*
 * Shows a team's details as a RecyclerView list of title/value pairs. Each TitleValueInfo item
 * becomes an APITeamInfoItemHolder row inflated from the title-value layout, and any other object
 * in the list is shown as an indeterminate progress row. Unlike the event and standing adapters,
 * it has no empty-list row and sets no click handling.
 */
package app.cyrilix.de.base.adapters.cups

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.APITeamInfoItemHolder
import app.cyrilix.de.base.model.TitleValueInfo
import app.cyrilix.de.base.model.cups.APIEventInfo

class APITeamInfoAdapter(private val context: Context,
                         private val details: List<Any>):
    BaseLazyAdapter(details) {

    companion object{
        private const val DATETIME_VIEW_TYPE = 1
        private const val STATICS_VIEW_TYPE = 2
        private const val TITLE_VIEW_TYPE = 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when(viewType){
            // Only STATICS_VIEW_TYPE is produced for content, so every other type, including -1,
            // falls to the progress holder.
            STATICS_VIEW_TYPE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_layout_cups_api_title_value, parent, false)
                holder = APITeamInfoItemHolder(view)
            }
            else ->{
                val view = LayoutInflater.from(context).inflate(R.layout.layout_load_more_items_progress, parent, false)
                holder = ProgressHolder(view)
            }
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // No empty check is needed here, because with an empty list getItemCount returns 0 and
        // this method is never called.
        return when(details[position]){
            is TitleValueInfo -> STATICS_VIEW_TYPE
            else -> -1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is APITeamInfoItemHolder) {
            val item = details[position] as TitleValueInfo
            holder.bind(context, item)

        } else if (holder is ProgressHolder) {
            holder.progressBar.isIndeterminate = true
        }
    }

    override fun getItemCount(): Int {
        // Only the items themselves are counted, so an empty list shows nothing at all rather than
        // a "no data" row.
        return details.size
    }

    interface ITeamInfoAdapterListener {
        fun onStadiumClick(stadium: APIEventInfo.APIStadiumInfo)
    }
}
