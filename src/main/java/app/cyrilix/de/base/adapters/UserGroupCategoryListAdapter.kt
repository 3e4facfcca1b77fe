/*
 * Lays out group categories as a grid in a RecyclerView. Each adapter row is one horizontal layout
 * filled at bind time with up to spanCount item views. segmentCategory picks which of the two
 * lists is shown, and switchSegment changes it and redraws. Tapping an item runs changeSelection,
 * which flags it selected, clears the flag on other items in both lists, redraws all rows and then
 * tells the listener. The selected flag lives on the GroupCategory objects themselves, so it stays
 * set across redraws and segment switches.
 */
package app.cyrilix.de.base.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.model.GroupCategory
import app.cyrilix.de.base.view.extension.tint
import app.cyrilix.de.base.widgets.SPLTextView

import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView

class UserGroupCategoryListAdapter(
    val context: Context,
    val spanCount: Int,
    private val personalList: List<GroupCategory> = ArrayList<GroupCategory>(),
    private val organizationList: List<GroupCategory> = ArrayList<GroupCategory>()
) : RecyclerView.Adapter<UserGroupCategoryListAdapter.GroupCatViewHolder>() {
    var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * 0 picks personalList and any other value picks organizationList, both when binding and when
     * counting rows.
     */
    var segmentCategory: Int = 0
    /**
     * Optional. When it is unset, a tap still updates the rows but no one is told of the choice.
     */
    var onGroupSelectListener: OnGroupSelectListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupCatViewHolder {
        val groupCatLayout: View = LayoutInflater.from(context).inflate(
            R.layout.group_category_row_layout,
            parent, false
        )
        return GroupCatViewHolder(groupCatLayout)
    }

    override fun onBindViewHolder(holder: GroupCatViewHolder, position: Int) {
        // A recycled row still holds the item views of the row it showed before, so those are
        // removed before this row's items are added.
        holder.groupRowLayout.removeAllViews()

        val groupList = if (segmentCategory == 0) {
            personalList
        } else {
            organizationList
        }

        // Example: with 7 items and spanCount 3, row 2 starts at 6 and has 1 item left, so endInd
        // is 7. A full row such as row 0 ends at 3.
        val startInd = position * spanCount
        val endInd = if (groupList.size - startInd > spanCount) {
            startInd + spanCount
        } else {
            // This reduces to groupList.size, so a last row that is only partly filled ends at the
            // end of the list.
            startInd + groupList.size - startInd
        }
        val rowList: ArrayList<GroupCategory> = ArrayList()

        for (i in startInd until endInd) {
            rowList.add(groupList[i])
        }

        for (group in rowList) {
            val singleRow: LinearLayout =
                inflater.inflate(
                    R.layout.group_category_item_layout,
                    holder.groupRowLayout, false
                ) as LinearLayout
            // A new item view is inflated for each item on every bind, and item views are never
            // reused between binds.
            GroupItemHolder(singleRow).bind(group)
            holder.groupRowLayout.addView(singleRow)
        }
    }

    override fun getItemCount(): Int {
        return if (segmentCategory == 0) {
            // Rounds up so a partly filled last row still counts: 7 items with spanCount 3 give 3
            // rows, and 6 items give 2.
            if (personalList.size % spanCount == 0) {
                personalList.size / spanCount
            } else {
                (personalList.size / spanCount) + 1
            }
        } else {
            if (organizationList.size % spanCount == 0) {
                organizationList.size / spanCount
            } else {
                (organizationList.size / spanCount) + 1
            }
        }
    }

    class GroupCatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val groupRowLayout: LinearLayout = itemView.findViewById(R.id.group_row_layout)
    }

    private fun changeSelection(groupCategory: GroupCategory) {
        // Flags are cleared by id in both lists, so every item with a different id is deselected,
        // including items in the segment not on screen.
        groupCategory.isSelected = true

        for (group in personalList) {
            if (group.id != groupCategory.id) {
                group.isSelected = false
            }
        }

        for (group in organizationList) {
            if (group.id != groupCategory.id) {
                group.isSelected = false
            }
        }

        // Redraws every row so the old and new selections get their new styles, and only then
        // reports the choice.
        notifyDataSetChanged()
        onGroupSelectListener?.onGroupSelected(groupCategory)
    }

    /**
     * Inner so that it can use the adapter's context and changeSelection. It is a plain helper for
     * one item view, not a RecyclerView holder.
     */
    inner class GroupItemHolder(itemView: View) {
        private val itemParentLyt: LinearLayout = itemView.findViewById(R.id.item_parent_lyt)
        private val groupItemName: SPLTextView = itemView.findViewById(R.id.group_item_name)
        private val groupItemImage: ShapeableImageView = itemView.findViewById(R.id.group_item_image)
        fun bind(groupCat: GroupCategory) {
            Glide.with(context).load(groupCat.image).into(groupItemImage)
            // Selected and unselected items differ only in image tint, border background and text
            // colour.
            if (groupCat.isSelected) {
                groupItemImage.tint(context, R.color.slc_pc10)
                itemParentLyt.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.group_category_item_selected_stroke_bg
                )
                groupItemName.setTextColor(ContextCompat.getColor(context, R.color.slc_pc10))
            } else {
                groupItemImage.tint(context, R.color.slc_sc30)
                itemParentLyt.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.group_category_item_unselected_stroke_bg
                )
                groupItemName.setTextColor(ContextCompat.getColor(context, R.color.slc_sc30))

            }
            groupItemName.text = groupCat.name

            itemParentLyt.setOnClickListener {
                changeSelection(groupCat)
            }
        }
    }

    /**
     * The row count depends on which list is chosen, so the whole set is redrawn.
     */
    fun switchSegment(segment: Int) {
        this.segmentCategory = segment
        notifyDataSetChanged()
    }

    interface OnGroupSelectListener {
        fun onGroupSelected(groupCategory: GroupCategory)
    }
}
