/*
 * Renders an event's statistics as a RecyclerView of title rows (APIGroupInfo) and statistic rows
 * (APIGroupStaticInfo), built on BaseLazyAdapter over the same details list. Any other item type
 * is shown as an indeterminate progress row.
 */
package app.cyrilix.de.base.adapters.cups

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.APIEventStaticsItemHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.APITitleItemHolder
import app.cyrilix.de.base.model.cups.APIEventInfo
import app.cyrilix.de.base.model.cups.APIEventStaticInfo

/**
 * details is a val handed to the base class, so this adapter always reads the list it was built
 * with. Items added to that list appear once the adapter is notified.
 */
class APIEventStaticsAdapter(
    private val context: Context,
    private val details: MutableList<Any>,
    private val listener: IEventStaticsAdapterListener
): BaseLazyAdapter(details) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            STATICS_VIEW_TYPE->{
                APIEventStaticsItemHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_cups_api_event_static, parent, false))
            }
            TITLE_VIEW_TYPE->{
                APITitleItemHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_cups_api_title, parent, false))
            }
            else->{
                ProgressHolder(LayoutInflater.from(context).inflate(R.layout.layout_load_more_items_progress, parent, false))
            }
        }
    }

    companion object{
        private const val DATETIME_VIEW_TYPE = 1
        private const val STATICS_VIEW_TYPE = 2
        private const val TITLE_VIEW_TYPE = 3
    }

    override fun getItemViewType(position: Int): Int {
        // The item's class picks the row: a group statistic gets STATICS_VIEW_TYPE, a group
        // heading gets TITLE_VIEW_TYPE, and anything else gets -1, which onCreateViewHolder turns
        // into a progress row.
        return when (details[position]) {
            is APIEventStaticInfo.APIGroupStaticInfo -> {
                STATICS_VIEW_TYPE
            }
            is APIEventStaticInfo.APIGroupInfo -> {
                TITLE_VIEW_TYPE
            }
            else -> {
                -1
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is APIEventStaticsItemHolder -> {
                holder.bind(context, details[position] as APIEventStaticInfo.APIGroupStaticInfo)
            }
            is APITitleItemHolder -> {
                // A title row only needs the group name, not the whole APIGroupInfo.
                holder.bind(context, (details[position] as APIEventStaticInfo.APIGroupInfo).groupName)
            }
            is ProgressHolder->{
                holder.progressBar.setIndeterminate(true)
            }
        }
    }

    override fun getItemCount(): Int {
        return details.size
    }

    /**
     * The stadium parameter is nullable, so implementations must handle a missing stadium.
     */
    interface IEventStaticsAdapterListener{
        fun onStadiumClick(stadium: APIEventInfo.APIStadiumInfo?)
    }
}
