/*
 * Shows one row per friend invitation and passes the resend and cancel taps back through
 * OnItemClickListener. Each holder keeps the context and invitation from its last bind, then fills
 * its views. A registered invitation shows the joined label and its registration date. A pending
 * one shows the resend and cancel buttons and its request date. When the invitation has a person
 * id, the avatar lookup can replace the email with a display name.
 */
package app.cyrilix.de.base.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.model.InviteFriendInfo
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.widgets.SPLAvatarView
import app.cyrilix.de.base.widgets.SPLTextView

import java.util.Locale

open class InvitedFriendsAdapter(
        private val context: Context,
        private val invitations: List<InviteFriendInfo>,
        private val listener: OnItemClickListener) :
        RecyclerView.Adapter<InvitedFriendsAdapter.InvitedFriendViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvitedFriendViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_layout_invited_friend, parent, false)
        return InvitedFriendViewHolder(view)
    }

    override fun onBindViewHolder(holder: InvitedFriendViewHolder, position: Int) {
        val invitationInfo = invitations[position]
        holder.bind(context, invitationInfo)
    }

    override fun getItemCount(): Int {
        return invitations.size
    }

    /**
     * Inner so that the button handlers can reach the adapter's listener.
     */
    inner class InvitedFriendViewHolder(val itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val profileImage: SPLAvatarView = itemView.findViewById(R.id.user_avatar)
        private val tvPersonDisplayName: SPLTextView = itemView.findViewById(R.id.user_name)
        private val tvDate: SPLTextView = itemView.findViewById(R.id.au0040_tv_date)
        private val btnResend: Button = itemView.findViewById(R.id.au0040_btn_resend)
        private val btnCancel: Button = itemView.findViewById(R.id.au0040_btn_cancel)
        private val tvJoined: SPLTextView = itemView.findViewById(R.id.au0040_tv_joined)

        private lateinit var context: Context
        private lateinit var invitedFriend: InviteFriendInfo

        fun bind(context: Context, inviteFriend: InviteFriendInfo){
            this.context = context
            invitedFriend = inviteFriend
            initViews(inviteFriend)
        }

        private fun initViews(inviteFriend: InviteFriendInfo){
            // The lowercased email is shown first and stays unless the avatar lookup below returns
            // a non-empty display name.
            tvPersonDisplayName.text = invitedFriend.email.lowercase(Locale.US)
            profileImage.setImageResource(R.drawable.ic_user)
            // The shown date follows the registered flag: the registration time if registered,
            // otherwise the time the request was sent. It is converted from UTC to local time
            // before being formatted.
            val timeString = if(invitedFriend.registred) inviteFriend.registredOn else inviteFriend.requestOn
            tvDate.text = DateHelper.server.convertToHumanTime(DateHelper.server.timeUTCToLocal(timeString))
            tvJoined.visibility = if(invitedFriend.registred) View.VISIBLE else View.GONE
            btnResend.visibility = if(invitedFriend.registred) View.GONE else View.VISIBLE
            btnCancel.visibility = if(invitedFriend.registred) View.GONE else View.VISIBLE
            // The lookup runs only for ids above 0; for 0 or a negative id the default user icon
            // and the email stay.
            if (inviteFriend.personId > 0){
                profileImage.loadImage(inviteFriend.personId,
                        R.drawable.ic_user) {
                    if (it.displayName?.isNotEmpty() == true) {
                        tvPersonDisplayName.text = it.displayName
                    }
                }
            }
            // Re-enabled on each bind because a reused holder may still have the button disabled
            // from a tap on another invitation.
            btnResend.isEnabled = true
            btnResend.setOnClickListener{
                listener.onResendButtonClick(inviteFriend)
                // After one tap the button is disabled, so a second resend for this row needs a
                // new bind first.
                it.isEnabled = false
            }
            btnCancel.setOnClickListener {
                listener.onRemoveButtonClick(inviteFriend)
            }
        }
    }

    /**
     * Gives the screen each tapped invitation; the adapter itself never changes the list.
     */
    interface OnItemClickListener {

        fun onResendButtonClick(inviteFriend: InviteFriendInfo)

        fun onRemoveButtonClick(inviteFriend: InviteFriendInfo)
    }
}
