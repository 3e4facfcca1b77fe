/*
 * Binds a follow notification row. The base class's bind() stores the item and context and
 * prepares notifyText, then calls initViews(). initViews() loads the sender's small avatar,
 * falling back to ic_user, shows that text and sends a tap on it to the sender's profile. The
 * views are looked up once per holder and reused each time the row is recycled.
 */
package app.cyrilix.de.base.adapters.holders.notificationHolders

import android.view.View
import android.widget.LinearLayout

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.NotificationsAdapter
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLAutoLinkTextView
import app.cyrilix.de.base.widgets.SPLAvatarView

class NotificationItemFollowHolder(
    itemView: View,
    listener: NotificationsAdapter.INotificationsAdapterListener
) : NotificationItemHolderBase(itemView, listener) {

    private val profileImage = itemView.findViewById<SPLAvatarView>(R.id.user_avatar)
    private val userName = itemView.findViewById<SPLAutoLinkTextView>(R.id.user_name)

    private val btnFollow = itemView.findViewById<LinearLayout>(R.id.sp0012_follow_object_button)
    private val btnFollowLyt = itemView.findViewById<LinearLayout>(R.id.sp0012_follow_object_button_lyt)

    override fun initViews() {
        profileImage.loadImage(
            context,
            Tools.createMultiSizeImageLink(notification.personAvatar, ImageSize.SMALL),
            R.drawable.ic_user
        )
        userName.text = notifyText

        // The lambda reads notification only when tapped, so after a rebind it reports the sender
        // of the row now shown.
        userName.setOnClickListener { listener.onUserClick(notification.who) }
    }
}
