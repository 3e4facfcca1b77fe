/*
 * Adapts a mixed list into notification rows for a RecyclerView. NotificationInfo items become one
 * of four notification rows, any other item becomes a progress row, and an empty list shows a
 * single empty-message row. getItemViewType picks a view-type code for each position from the
 * item's class and notifyType. onCreateViewHolder turns that code into an inflated layout and
 * holder, and onBindViewHolder fills it. The same listener goes to every notification holder, so
 * their clicks reach the caller. getItemCount and getItemViewType share one rule: an empty list
 * counts as one row.
 */
package app.cyrilix.de.base.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.holders.EmptyListHolder
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.notificationHolders.NotificationItemFollowHolder
import app.cyrilix.de.base.adapters.holders.notificationHolders.NotificationItemFriendRequestHolder
import app.cyrilix.de.base.adapters.holders.notificationHolders.NotificationItemHolderBase
import app.cyrilix.de.base.adapters.holders.notificationHolders.NotificationItemPostHolder
import app.cyrilix.de.base.adapters.holders.notificationHolders.NotificationItemProfileLikeHolder
import app.cyrilix.de.base.enums.NotificationType
import app.cyrilix.de.base.model.NotificationInfo

class NotificationsAdapter(
    private val context: Context,
    private val notifications: List<Any>,
    private val listener: INotificationsAdapterListener
) : BaseLazyAdapter(notifications) {

    /**
     * View-type codes for the notification rows; they must stay distinct from -1 (progress row)
     * and -2 (empty row), which getItemViewType also returns.
     */
    companion object {
        private const val NOTIFICATION_ITEM_TYPE_FOLLOW = 0
        private const val NOTIFICATION_ITEM_TYPE_LIKE_POST_ACTIONS = 1
        private const val NOTIFICATION_ITEM_TYPE_LIKE_PROFILE = 2
        private const val NOTIFICATION_ITEM_TYPE_FRIEND_REQUEST = 3
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View
        val holder: RecyclerView.ViewHolder
        // Any code other than the four constants and -2, including -1, falls to the else branch
        // and inflates the progress row.
        when (viewType) {
            NOTIFICATION_ITEM_TYPE_FOLLOW -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_layout_notification_follow, parent, false)
                holder = NotificationItemFollowHolder(view, listener)
            }
            NOTIFICATION_ITEM_TYPE_LIKE_POST_ACTIONS -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_layout_notification_post, parent, false)
                holder = NotificationItemPostHolder(view, listener)
            }
            NOTIFICATION_ITEM_TYPE_LIKE_PROFILE -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_layout_notification_like_profile, parent, false)
                holder = NotificationItemProfileLikeHolder(view, listener)
            }
            NOTIFICATION_ITEM_TYPE_FRIEND_REQUEST -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_layout_notification_friend_request, parent, false)
                holder = NotificationItemFriendRequestHolder(view, listener)
            }
            // empty list row
            -2 -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.list_empty_row_item, parent, false)
                holder = EmptyListHolder(view)
            }
            else -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_load_more_items_progress, parent, false)
                holder = ProgressHolder(view)
            }
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // An empty list has one row (see getItemCount) whose type is -2, so no element is read;
        // otherwise any item that is not a NotificationInfo yields -1 and becomes a progress row.
        return if (notifications.size > 0) {
            val item = notifications[position]
            if (item is NotificationInfo) {
                // Used as an expression, this when must cover every NotificationType value, so a
                // new value needs a mapping here; seven of the ten listed types share the
                // post-actions layout.
                when (item.notifyType) {
                    NotificationType.FollowUser -> NOTIFICATION_ITEM_TYPE_FOLLOW
                    NotificationType.LikePost -> NOTIFICATION_ITEM_TYPE_LIKE_POST_ACTIONS
                    NotificationType.LikeCommentOnPost -> NOTIFICATION_ITEM_TYPE_LIKE_POST_ACTIONS
                    NotificationType.CommentOnPost -> NOTIFICATION_ITEM_TYPE_LIKE_POST_ACTIONS
                    NotificationType.SharePost -> NOTIFICATION_ITEM_TYPE_LIKE_POST_ACTIONS
                    NotificationType.NewMessage -> NOTIFICATION_ITEM_TYPE_LIKE_POST_ACTIONS
                    NotificationType.FriendRequest -> NOTIFICATION_ITEM_TYPE_FRIEND_REQUEST
                    NotificationType.FriendAccepted -> NOTIFICATION_ITEM_TYPE_LIKE_POST_ACTIONS
                    NotificationType.BlockUser -> NOTIFICATION_ITEM_TYPE_LIKE_POST_ACTIONS
                    NotificationType.LikeProfile -> NOTIFICATION_ITEM_TYPE_LIKE_PROFILE
                }
            } else -1
        } else -2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NotificationItemHolderBase) {
            // The cast holds because the four notification view types arise only for
            // NotificationInfo items, so only those positions get a notification holder.
            holder.bind(context, notifications[position] as NotificationInfo)
        } else if (holder is EmptyListHolder) {
            // The empty row only needs its title text set; progress rows are not bound at all.
            holder.emptyTitle.text = context.getString(R.string.NoNotificationFound)
        }
    }

    override fun getItemCount(): Int {
        // Example: no items and isLoading() false gives 1 row, typed -2 and shown as the empty
        // message; no items while loading gives 0 rows; 3 items give 3 rows.
        return if (notifications.size <= 0 && !isLoading()) 1 else notifications.size
    }

    /**
     * Callbacks handed to the notification holders through the constructor's listener; the adapter
     * itself calls none of them.
     */
    interface INotificationsAdapterListener {
        fun onUserClick(personId: Int)
        fun onPostClick(activityId: String)
        fun onFriendRequestClick(personId: Int)
        fun onTargetNotifyClick(notification: NotificationInfo)
    }
}
