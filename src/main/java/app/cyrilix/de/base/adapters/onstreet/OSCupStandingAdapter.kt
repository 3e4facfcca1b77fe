/*
 * Feeds a RecyclerView with cup standings. String entries become group title rows, and
 * OSGroupsStandingInfo entries become table rows or knockout rows depending on their isKnockout
 * flag; Triple entries are typed as knockout rows. getItemViewType maps each entry to a positive
 * constant or to -1/-2, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * binds by holder class and sends row clicks to IOSCupStandingAdapterListener. An empty list with
 * isLoading() false shows one "no data" row, and onItemMove reorders entries in place.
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
import app.cyrilix.de.base.adapters.holders.onstreetHolders.OSStandingKnockoutRowItemHolder
import app.cyrilix.de.base.adapters.holders.onstreetHolders.OSStandingRowItemHolder
import app.cyrilix.de.base.adapters.holders.onstreetHolders.OSStandingTitleItemHolder
import app.cyrilix.de.base.model.onstreet.OSGroupsStandingInfo

import java.util.Collections

class OSCupStandingAdapter(private val context: Context, private val list: List<Any>, private val listener: IOSCupStandingAdapterListener) : BaseLazyAdapter(list) {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Declared without an initializer because every when branch, including else, assigns it
        // exactly once.
        val viewHolder: RecyclerView.ViewHolder

        when (viewType) {

            LEVEL_KNOCKOUT_VIEW_TYPE -> {

                val view = LayoutInflater.from(this.context).inflate(R.layout.item_layout_os_standing_knockout_row, viewGroup, false)
                viewHolder = OSStandingKnockoutRowItemHolder(view)

            }

            LEVEL_ROW_VIEW_TYPE -> {

                val view = LayoutInflater.from(this.context).inflate(R.layout.item_layout_os_standing_row, viewGroup, false)
                viewHolder = OSStandingRowItemHolder(view)

            }

            GROUP_VIEW_TYPE -> {

                // The layout comes from the groupTitleItemLayout property rather than a literal
                // resource.
                val view = LayoutInflater.from(this.context).inflate(this.groupTitleItemLayout, viewGroup, false)
                viewHolder = OSStandingTitleItemHolder(view)

            }

            // Empty list
            -2 -> {

                val view = LayoutInflater.from(this.context).inflate(R.layout.list_empty_row_item, viewGroup, false)
                viewHolder = EmptyListHolder(view)

            }

            else -> {

                // Reached for -1 and for any type not matched above.
                val view = LayoutInflater.from(this.context).inflate(R.layout.layout_load_more_items_progress, viewGroup, false)
                viewHolder = ProgressHolder(view)

            }

        }
        return viewHolder
    }

    // -1: loading, -2: empty list
    override fun getItemViewType(pos: Int): Int {
        // Starts at -1, so an entry of none of the three checked classes becomes the loading row.
        // For example, an OSGroupsStandingInfo with isKnockout true gives 3, and one with false
        // gives 2.
        var viewType = -1
        if (list.isNotEmpty()) {

            val isTriple = list[pos] is Triple<*, *, *>
            val isHeader = list[pos] is OSGroupsStandingInfo
            val isTitleGroup = list[pos] is String

            if (isTriple) {
                viewType = LEVEL_KNOCKOUT_VIEW_TYPE
            }

            if (isHeader) {
                viewType = if ((list[pos] as OSGroupsStandingInfo).isKnockout)
                    LEVEL_KNOCKOUT_VIEW_TYPE
                else
                    LEVEL_ROW_VIEW_TYPE
            }

            if (isTitleGroup) {
                viewType = GROUP_VIEW_TYPE
            }

        } else {
            // -2 marks the single placeholder row that getItemCount reports for an empty list.
            viewType = -2
        }

        return viewType
    }


    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        when (viewHolder) {
            is OSStandingRowItemHolder -> {

                val row = list[position] as OSGroupsStandingInfo
                viewHolder.bind(context, row)
                // The lambda captures position at bind time, so the listener receives the index
                // the row had when it was last bound.
                viewHolder.itemView.setOnClickListener { listener.onParticipantClick(row, position) }

            }
            is OSStandingTitleItemHolder -> {

                val groupTitle = list[position] as String
                viewHolder.bind(context, groupTitle)


            }
            is OSStandingKnockoutRowItemHolder -> {


                val row = list[position] as OSGroupsStandingInfo
                viewHolder.bind(context, row)
                viewHolder.itemView.setOnClickListener { listener.onParticipantClick(row, position) }

            }
            is EmptyListHolder -> {
                (viewHolder as EmptyListHolder).emptyTitle.setText(context.getString(R.string.NoDataFound))
            }
            is ProgressHolder -> {
                // Set on every bind of a progress row, so a reused holder always shows the
                // indeterminate spinner.
                viewHolder.progressBar.isIndeterminate = true
            }
        }

    }

    override fun getItemCount(): Int {
        // An empty list while isLoading() is true gives zero rows; an empty list otherwise gives
        // one row, typed -2.
        return if (list.size > 0 || isLoading()) {
            list.size
        } else {
            1
        }
    }

    // Swaps two rows and notifies the move
    fun onItemMove(fromPosition: Int, toPosition: Int) {
        // Collections.swap writes through List.set, so the list passed to the constructor must be
        // mutable at runtime or this throws UnsupportedOperationException. For adjacent positions
        // such as 2 and 3, the swap gives the same order as the move reported to RecyclerView.
        Collections.swap(list, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
    }

    private val groupTitleItemLayout: Int
        get() {
            return R.layout.item_layout_os_standing_title
        }

    interface IOSCupStandingAdapterListener {
        fun onParticipantClick(groupItem: OSGroupsStandingInfo, position: Int)
    }

    companion object {

        /**
         * These are positive so they never collide with the -1 loading and -2 empty types used in
         * getItemViewType.
         */
        private const val GROUP_VIEW_TYPE = 1
        private const val LEVEL_ROW_VIEW_TYPE = 2
        private const val LEVEL_KNOCKOUT_VIEW_TYPE = 3
    }

}
