/*
 * Lists OSParticipantRequestInfo entries in a RecyclerView. getItemViewType maps each element to
 * -2 (empty list), -3 (request) or -1 (anything else). onCreateViewHolder turns those codes into
 * an empty row, a request row or a progress row. Only request rows are bound, and each gets its
 * item and the optional click listener.
 */
package app.cyrilix.de.base.adapters.onstreet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.adapters.holders.EmptyListHolder
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.onstreetHolders.OSParticipantRequestItemHolder
import app.cyrilix.de.base.model.onstreet.OSParticipantRequestInfo

class OSParticipantRequestsAdapter(
    private val context: Context,
    var request: List<Any>
) : BaseLazyAdapter(request) {
    /**
     * Nullable. It is read at each bind, so a listener set after rows are bound reaches only rows
     * bound later.
     */
    var onClickListener: OnClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(context)
            // -3 has no branch of its own and reaches the request layout through else.
            return when (viewType) {
                -2 -> {
                    val mView: View = inflater.inflate(R.layout.list_empty_row_item, parent, false)
                    EmptyListHolder(mView)
                }
                -1 -> {
                    val mView: View =
                        inflater.inflate(R.layout.layout_load_more_items_progress, parent, false)
                    ProgressHolder(mView)
                }
                else -> {
                    val mView: View =
                        LayoutInflater.from(context).inflate(
                            R.layout.os_participant_request_list_item,
                            parent,
                            false
                        )
                    OSParticipantRequestItemHolder(mView)
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is OSParticipantRequestItemHolder) {
                holder.bind(request[position] as OSParticipantRequestInfo, onClickListener)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return when {
                // Checked before indexing because getItemCount reports one row for an empty list
                // that is not loading.
                request.isEmpty() -> {
                    -2
                }
                request[position] is OSParticipantRequestInfo -> {
                    -3
                }
                else -> -1
            }
        }

        override fun getItemCount(): Int {
            var itemCount = request.size
            // Example: an empty list while not loading gives one row, which getItemViewType maps
            // to -2 (the empty row).
            if (request.size <= 0 && !isLoading()) {
                itemCount = 1
            }
            return itemCount
        }

        interface OnClickListener {
            fun onClicked(request: OSParticipantRequestInfo)
        }
}
