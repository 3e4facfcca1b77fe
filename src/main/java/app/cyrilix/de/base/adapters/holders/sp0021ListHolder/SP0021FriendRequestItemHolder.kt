/*
 * Fills a friend request row with the requester's lowercased link name and profile image, falling
 * back to the user placeholder drawable. It wires the accept and reject buttons to the listener.
 */
package app.cyrilix.de.base.adapters.holders.sp0021ListHolder

import android.view.View
import android.widget.Button

import app.cyrilix.de.R
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLTextView

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

open class SP0021FriendRequestItemHolder(itemView: View) : SP0021BaseItemHolder(itemView) {
    private val profileImage =
        itemView.findViewById<CircleImageView>(R.id.img_user_avatar_rv_friend_request_item)
    private val requestedUserName =
        itemView.findViewById<SPLTextView>(R.id.tv_username_rv_friend_request_item)
    private val btnAccept = itemView.findViewById<Button>(R.id.btn_accept_rv_friend_request_item)
    private val btnReject = itemView.findViewById<Button>(R.id.btn_reject_rv_friend_request_item)

    override fun initViews() {
        val profileImage = info.data.optString("ProfileImage")
        // PersonId is read with getInt, unlike the opt reads used for the other fields, so the id
        // is the one value this row insists on.
        val personId = info.data.getInt("PersonId")
        val linkName = info.data.optString("LinkName").lowercase(Locale.ROOT)
        this.profileImage.loadImage(
            context,
            Tools.createMediaLink(profileImage),
            R.drawable.ic_user
        )
        requestedUserName.text = linkName
        // Both lambdas capture personId and index from this bind, so a rebind replaces them with
        // the new row's values.
        btnAccept.setOnClickListener { listener?.acceptRequest(personId, index) }
        btnReject.setOnClickListener { listener?.rejectRequest(personId, index) }
    }
}
