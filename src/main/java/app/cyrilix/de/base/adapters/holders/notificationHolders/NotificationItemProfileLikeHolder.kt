/*
 * Fills a profile-like row with the sender's small avatar, using ic_user as fallback, and the text
 * bind() prepared.
 */
package app.cyrilix.de.base.adapters.holders.notificationHolders

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.NotificationsAdapter
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLAutoLinkTextView
import app.cyrilix.de.base.widgets.SPLAvatarView

class NotificationItemProfileLikeHolder(
    itemView: View,
    listener: NotificationsAdapter.INotificationsAdapterListener
) : NotificationItemHolderBase(itemView, listener) {

    private val profileImage = itemView.findViewById<SPLAvatarView>(R.id.user_avatar)
    private val userName = itemView.findViewById<SPLAutoLinkTextView>(R.id.user_name)
    private val parentLyt = itemView.findViewById<ConstraintLayout>(R.id.parent_lyt)

    override fun initViews() {
        profileImage.loadImage(
            context,
            Tools.createMultiSizeImageLink(notification.personAvatar, ImageSize.SMALL),
            R.drawable.ic_user
        )
        userName.text = notifyText

        // Every tappable part of this row, the text, the whole layout and the avatar, leads to the
        // sender's profile. Each listener reads notification at tap time, so a recycled row
        // reports its current item.
        userName.setOnClickListener { listener.onUserClick(notification.who) }
        parentLyt.setOnClickListener { listener.onUserClick(notification.who) }
        profileImage.setOnClickListener { listener.onUserClick(notification.who) }
    }
}
