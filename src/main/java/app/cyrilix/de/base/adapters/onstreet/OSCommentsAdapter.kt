/*
 * Feeds a RecyclerView with comments: one row per OSCommentInfo, a loading row for any other
 * entry, and one empty-list row when the list is empty and isLoading() is false. The type from
 * getItemViewType selects the holder in onCreateViewHolder. onBindViewHolder hands each comment,
 * its position, the click listener and the isAdmin flag to OSCommentsItemHolder.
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
import app.cyrilix.de.base.adapters.holders.onstreetHolders.OSCommentsItemHolder
import app.cyrilix.de.base.model.onstreet.OSCommentInfo

class OSCommentsAdapter(private val context: Context, var comments: List<Any>, val isAdmin: Boolean) : BaseLazyAdapter(comments) {

    /**
     * Its current value is passed to each holder at bind time, so a listener set later reaches
     * only rows bound after that.
     */
    var onCommentClickListener: OnCommentClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Every branch assigns the holder, with -3 taking the else branch, so the !! at the return
        // always succeeds.
        var viewHolder: RecyclerView.ViewHolder? = null
        val inflater = LayoutInflater.from(this.context)
        when (viewType) {
            // Empty list
            -2 -> {

                val view = inflater.inflate(R.layout.list_empty_row_item, parent, false)
                viewHolder = EmptyListHolder(view)

            }

            // Loading more items
            -1 -> {

                val view = inflater.inflate(R.layout.layout_load_more_items_progress, parent, false)
                viewHolder = ProgressHolder(view)

            }

            else -> {

                val view = LayoutInflater.from(this.context).inflate(R.layout.os_comment_item_layout, parent, false)
                viewHolder = OSCommentsItemHolder(view)

            }
        }

        return viewHolder!!
    }

    // -3: comment, -1: loading, -2: empty list
    override fun getItemViewType(pos: Int): Int {
        // pos is read only when the list is non-empty. The -2 for an empty list covers the single
        // placeholder row getItemCount reports.
        return if (comments.isNotEmpty())
                if (comments[pos] is OSCommentInfo)
                    -3
                else
                    -1
        else
            -2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is OSCommentsItemHolder) {
            val comment = comments[position] as OSCommentInfo
            holder.bind(comment, position, onCommentClickListener, isAdmin)
        }else if(holder is EmptyListHolder){
            holder.bind(context.getString(R.string.OSCommentsListIsEmpty))
        }
    }

    override fun getItemCount(): Int {
        // An empty list while isLoading() is true gives zero rows. An empty list otherwise gives
        // exactly one row, which getItemViewType types as -2.
        return if (comments.size > 0 || isLoading()) {
            comments.size
        } else {
            1
        }
    }

    interface OnCommentClickListener {
        fun onCommentClick(comment: OSCommentInfo, position: Int)
    }
}
