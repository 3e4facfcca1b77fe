/*
 * Shared base for notification rows. bind() is the entry point: it stores the context and item,
 * builds the display sentence, and only then calls the subclass's initViews() to fill the views.
 * Subclasses read notification, context and notifyText, so initViews() must not run before bind()
 * has set them; reading either lateinit field earlier throws UninitializedPropertyAccessException.
 */
package app.cyrilix.de.base.adapters.holders.notificationHolders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.adapters.NotificationsAdapter
import app.cyrilix.de.base.enums.NotificationType
import app.cyrilix.de.base.model.NotificationInfo

abstract class NotificationItemHolderBase(
    itemView: View,
    val listener: NotificationsAdapter.INotificationsAdapterListener
) : RecyclerView.ViewHolder(itemView) {

    protected lateinit var notification: NotificationInfo
    protected lateinit var context: Context
    protected var notifyText = ""

    fun bind(context: Context, notification: NotificationInfo) {
        this.context = context
        this.notification = notification
        // The when is an expression over NotificationType, so it must cover every constant, and
        // adding a type fails to compile until a branch is added here. Each branch fills a string
        // resource with the sender's link name lowercased, so a link name of "JaneDoe" is inserted
        // as "janedoe".
        notifyText = when (notification.notifyType) {
            NotificationType.LikePost -> context.getString(R.string.SP0012NotifyTypeText_LikePost).format(notification.personLinkname.lowercase())
            NotificationType.CommentOnPost -> context.getString(R.string.SP0012NotifyTypeText_CommentOnPost).format(notification.personLinkname.lowercase())
            NotificationType.LikeCommentOnPost -> context.getString(R.string.SP0012NotifyTypeText_LikeCommentOnPost).format(notification.personLinkname.lowercase())
            NotificationType.FollowUser -> context.getString(R.string.SP0012NotifyTypeText_FollowUser).format(notification.personLinkname.lowercase())
            NotificationType.BlockUser -> context.getString(R.string.SP0012NotifyTypeText_BlockUser).format(notification.personLinkname.lowercase())
            // Auth.isHuman switches between friend and colleague wording. FriendRequest below
            // does the same.
            NotificationType.FriendAccepted -> (if (Auth.isHuman) context.getString(R.string.SP0012NotifyTypeText_FriendAccepted)
                else context.getString(R.string.SP0012NotifyTypeText_ColleagueAccepted)).format(notification.personLinkname.lowercase())
            NotificationType.FriendRequest ->
                (if (Auth.isHuman) context.getString(R.string.SP0012NotifyTypeText_FriendRequest)
            else context.getString(R.string.SP0012NotifyTypeText_ColleagueRequest)).format(notification.personLinkname.lowercase())
            NotificationType.LikeProfile -> context.getString(R.string.SP0012NotifyTypeText_LikeProfile).format(notification.personLinkname.lowercase())
            NotificationType.NewMessage -> context.getString(R.string.SP0012NotifyTypeText_NewMessage).format(notification.personLinkname.lowercase())
            NotificationType.SharePost -> context.getString(R.string.SP0012NotifyTypeText_SharePost).format(notification.personLinkname.lowercase())
        }

        // Runs last so the subclass sees this item's text and fields rather than those of the row
        // this recycled holder showed before.
        initViews()
    }

    abstract fun initViews()
}
