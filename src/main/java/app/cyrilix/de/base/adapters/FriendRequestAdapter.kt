/*
 * Shows pending friend requests in a RecyclerView. Each row has the requester's avatar, the
 * lowercased link name, and accept and reject buttons. Assigning friendRequests redraws the whole
 * list. Each holder is bound with the adapter's context, and its buttons pass the bound
 * FriendRequest to the OnItemClickListener supplied at construction.
 */
package app.cyrilix.de.base.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.model.FriendRequest
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLTextView

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

class FriendRequestAdapter(
    val context: Context,
    val listener: OnItemClickListener,
) : RecyclerView.Adapter<FriendRequestAdapter.FriendRequestViewHolder>() {

    /**
     * Only assigning a new list triggers the full refresh; there is no per-item change
     * notification.
     */
    var friendRequests: List<FriendRequest> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * The holder is inner so that its click handlers can reach the adapter's listener.
     */
    inner class FriendRequestViewHolder(val itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * context and user are set in bind before initViews reads them. Reading them before bind
         * would throw, because they are lateinit.
         */
        private lateinit var context: Context
        private val profileImage: CircleImageView = itemView.findViewById(R.id.img_user_avatar_rv_friend_request_item)
        private val requestedUserName: SPLTextView = itemView.findViewById(R.id.tv_username_rv_friend_request_item)
        private val btnAccept: Button = itemView.findViewById(R.id.btn_accept_rv_friend_request_item)
        private val btnReject: Button = itemView.findViewById(R.id.btn_reject_rv_friend_request_item)
        private lateinit var user: FriendRequest

        fun bind(context: Context, it: FriendRequest) {
            this.context = context
            this.user = it
            initViews(it)
        }

        @SuppressLint("SetTextI18n")
        private fun initViews(friendRequest: FriendRequest) {
            // A failed image load is logged and swallowed, so the name and buttons are still set
            // up.
            try {
                profileImage.loadImage(context,
                    Tools.createMediaLink(user.profileImageUrl), R.drawable.ic_user)
            } catch (e: Exception) {
                Log.i("!!!", "Exception in FriendRequestViewHolder-> initViews : =\n\t\t\t$e")
            }
            // Locale.ROOT keeps the lowercasing the same whatever the device language.
            requestedUserName.text = user.linkName.lowercase(Locale.ROOT)
            // The handlers are replaced on every bind, so a recycled row always acts on its
            // current request.
            btnAccept.setOnClickListener { listener.onAcceptButtonClick(friendRequest) }
            btnReject.setOnClickListener { listener.onRejectButtonClick(friendRequest) }
        }
    }

    interface OnItemClickListener {
        fun onAcceptButtonClick(friendRequest: FriendRequest)
        fun onRejectButtonClick(friendRequest: FriendRequest)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendRequestViewHolder {
        // Inflation uses the parent's context, while bind uses the context passed to the adapter.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_layout_friend_request, parent, false)
        return FriendRequestViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: FriendRequestViewHolder, position: Int) {
        val item = friendRequests[position]
        holder.bind(context, item)
    }

    override fun getItemCount() = friendRequests.size
}
