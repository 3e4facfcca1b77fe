/*
 * Shows a leading selector row followed by OSSportInfo rows. They are backed by a private list
 * whose first element is the Int 0 marker for the selector. pushItems replaces the sports after
 * that marker and refreshes the view, and getSelectedSports returns the list's OSSportInfo
 * elements. Tapping the selector row calls onSelectorClick, while sport rows are bound and made
 * non-clickable.
 */
package app.cyrilix.de.base.adapters.onstreet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.holders.onstreetHolders.OSSelectorItemHolder
import app.cyrilix.de.base.adapters.holders.onstreetHolders.OSSportItemHolder
import app.cyrilix.de.base.model.onstreet.OSSportInfo

class SportSelectorAdapter(
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null
    /**
     * Holds the Int marker together with OSSportInfo entries, hence MutableList<Any>. It is never
     * empty, since init and pushItems both put the marker first.
     */
    private val sportList: MutableList<Any> = mutableListOf()

    companion object {
        private const val SELECTOR_ITEM = 0
        private const val SPORT_ITEM = 1
    }

    init {
        sportList.add(0, SELECTOR_ITEM)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            SELECTOR_ITEM -> {
                val mView: View = LayoutInflater.from(context)
                    .inflate(R.layout.select_sport_item_layout, null, false)

                OSSelectorItemHolder(mView)
            }
            else -> {
                val mView: View = LayoutInflater.from(context)
                    .inflate(R.layout.sport_item_layout, null, false)
                OSSportItemHolder(mView)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is OSSelectorItemHolder -> {
                holder.parentLyt.setOnClickListener {
                    onItemClickListener?.onSelectorClick()
                }
            }
            is OSSportItemHolder -> {
                holder.bind(context, sportList[position] as OSSportInfo)
                holder.parentLyt.isClickable = false
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only an element equal to the Int 0 is a selector. Every other element is treated as a
        // sport and cast to OSSportInfo when bound.
        return if (sportList[position] as? Int == 0) {
            SELECTOR_ITEM
        } else
            SPORT_ITEM
    }

    override fun getItemCount(): Int {
        return sportList.size
    }

    interface OnItemClickListener {
        fun onSelectorClick()
    }

    fun pushItems(sports: List<Any>) {
        this.sportList.clear()
        // Puts back the selector marker (0, equal to SELECTOR_ITEM) so it stays at position 0
        // after the clear.
        this.sportList.add(0)
        this.sportList.addAll(sports)
        // Both the sports and their positions may change, so every row is rebound.
        notifyDataSetChanged()
    }

    fun getSelectedSports(): MutableList<OSSportInfo> {
        val list: MutableList<OSSportInfo> = mutableListOf()
        // Skips the Int marker: after pushItems(listOf(a, b)) with two OSSportInfo values, this
        // returns [a, b].
        sportList.forEach {
            if (it is OSSportInfo) {
                list.add(it)
            }
        }
        return list
    }
}
