/*
 * Feeds a RecyclerView with OSParticipantRequestInfo entries, plus a loading row for any other
 * entry and one empty-list row when the list is empty and isLoading() is false. getItemViewType
 * chooses the numeric type, and onCreateViewHolder builds the matching holder. onBindViewHolder
 * binds only participant rows, passing false as the holder's second argument for each one.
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
import app.cyrilix.de.base.adapters.holders.onstreetHolders.OSParticipantItemHolder
import app.cyrilix.de.base.model.onstreet.OSParticipantRequestInfo

class OSCupParticipantsAdapter(private val context: Context, var request: List<Any>) : BaseLazyAdapter(request) {

    var onClickListener: OnClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // The else branch covers -3 and any other unmatched type, so a holder is always assigned
        // before the !! return.
        var viewHolder: RecyclerView.ViewHolder? = null

        val inflater = LayoutInflater.from(this.context)

        when(viewType){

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
                val view = LayoutInflater.from(this.context).inflate(R.layout.os_participant_list_item, parent, false)
                viewHolder = OSParticipantItemHolder(view)
            }

        }

        return viewHolder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if(holder is OSParticipantItemHolder){

            val item = request[position] as OSParticipantRequestInfo

            // Every row gets the same false flag; neither the position nor onClickListener is
            // passed to the holder.
            holder.bind(item, false)

            // The click is consumed without notifying the listener
            holder.itemView.setOnClickListener {
                onClickListener?.let {
                }
            }

        }

    }

    // -3: participant, -1: loading, -2: empty list
    override fun getItemViewType(pos: Int): Int {
        // An empty list gives -2 for its placeholder row without reading pos. Otherwise the
        // entry's class decides between -3 and -1.
        return if (request.isNotEmpty())
            if (request[pos] is OSParticipantRequestInfo)
                -3
            else
                -1
        else
            -2
    }

    override fun getItemCount(): Int {
        // An empty list while isLoading() is true gives zero rows; otherwise an empty list gives
        // the single -2 row.
        return if (request.size > 0 || isLoading()) {
            request.size
        } else {
            1
        }
    }

    interface OnClickListener{
        fun onClicked(request: OSParticipantRequestInfo)
    }

}
