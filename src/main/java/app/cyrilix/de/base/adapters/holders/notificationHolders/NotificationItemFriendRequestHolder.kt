/*
 * Fills a request row from the state bind() leaves behind: the sender's avatar at small size with
 * ic_user as fallback, and the prepared request text.
 */
package app.cyrilix.de.base.adapters.holders.notificationHolders

import android.view.View

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.NotificationsAdapter
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLAutoLinkTextView
import app.cyrilix.de.base.widgets.SPLAvatarView

/**
 * Row for a friend or colleague request. The wording comes from bind(), which picks it from
 * Auth.isHuman.
 */
class NotificationItemFriendRequestHolder(
    itemView: View,
    listener: NotificationsAdapter.INotificationsAdapterListener
) : NotificationItemHolderBase(itemView, listener) {

    private val profileImage = itemView.findViewById<SPLAvatarView>(R.id.user_avatar)
    private val userName = itemView.findViewById<SPLAutoLinkTextView>(R.id.user_name)

    override fun initViews() {
        profileImage.loadImage(
            context,
            Tools.createMultiSizeImageLink(notification.personAvatar, ImageSize.SMALL),
            R.drawable.ic_user
        )
        userName.text = notifyText

        // The two targets differ: a tap on the text opens the request through
        // onFriendRequestClick, while a tap on the avatar opens the sender's profile. Both pass
        // notification.who as it reads at tap time.
        userName.setOnClickListener { listener.onFriendRequestClick(notification.who) }
        profileImage.setOnClickListener { listener.onUserClick(notification.who) }
    }
}
