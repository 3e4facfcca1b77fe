/*
 * Fills a notification row about a post. It shows the sender's avatar, the prepared sentence and a
 * preview, which is either text or a thumbnail image depending on the ActivityType in the item's
 * data. A tap on the sentence or the whole row goes to the notification target. A tap on the
 * avatar or the linked name goes to the sender, and a tap on the preview opens the post by its
 * ActivityId.
 */
package app.cyrilix.de.base.adapters.holders.notificationHolders

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.NotificationsAdapter
import app.cyrilix.de.base.enums.ActivityType
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLAutoLinkTextView
import app.cyrilix.de.base.widgets.SPLAvatarView
import app.cyrilix.de.base.widgets.SPLTextView

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView

class NotificationItemPostHolder(
    itemView: View,
    listener: NotificationsAdapter.INotificationsAdapterListener
) : NotificationItemHolderBase(itemView, listener) {

    private val profileImage = itemView.findViewById<SPLAvatarView>(R.id.user_avatar)
    private val userName = itemView.findViewById<SPLAutoLinkTextView>(R.id.user_name)
    private val ivPost = itemView.findViewById<ShapeableImageView>(R.id.sp0012_post_icon)
    private val tvPost = itemView.findViewById<SPLTextView>(R.id.sp0012_post_text)
    private val parentLyt = itemView.findViewById<ConstraintLayout>(R.id.parent_lyt)

    override fun initViews() {
        val activityId = notification.data.optString("ActivityId")
        val activityType = notification.data.optInt("ActivityType")
        val thumbnailUrl = notification.data.optString("ThumbnailUrl")

        profileImage.loadImage(
            context,
            Tools.createMultiSizeImageLink(notification.personAvatar, ImageSize.SMALL),
            R.drawable.ic_user
        )

        profileImage.setOnClickListener { listener.onUserClick(notification.who) }

        userName.text = notifyText

        // Reset to the image preview on every bind because the holder is recycled; a row last used
        // for a text post would otherwise keep the image hidden.
        ivPost.visibility = View.VISIBLE
        tvPost.visibility = View.INVISIBLE

        userName.setOnClickListener { listener.onTargetNotifyClick(notification) }
        // Besides the plain tap above, the widget's auto-link callback is routed to the sender's
        // profile.
        userName.onAutoLinkClick { listener.onUserClick(notification.who) }
        parentLyt.setOnClickListener { listener.onTargetNotifyClick(notification) }

        // Only text posts swap to tvPost. Images and videos keep ivPost and load a small fitCenter
        // thumbnail with no placeholder. Any other value keeps the image view visible without
        // loading anything into it.
        when (activityType) {
            ActivityType.POST.value -> {
                ivPost.visibility = View.INVISIBLE
                tvPost.visibility = View.VISIBLE

                tvPost.setBackgroundColor(ContextCompat.getColor(context, R.color.slc_sc10))
                // For text posts the ThumbnailUrl value is shown as the preview text on a slc_sc10
                // background.
                tvPost.text = thumbnailUrl
                tvPost.setOnClickListener { listener.onPostClick(activityId) }
            }

            ActivityType.IMAGE.value -> {
                ivPost.loadImage(
                    context,
                    RequestOptions().fitCenter(),
                    Tools.createMultiSizeImageLink(thumbnailUrl, ImageSize.SMALL),
                    null
                )

                ivPost.setOnClickListener { listener.onPostClick(activityId) }
            }

            ActivityType.VIDEO.value -> {
                ivPost.loadImage(
                    context,
                    RequestOptions().fitCenter(),
                    Tools.createMultiSizeImageLink(thumbnailUrl, ImageSize.SMALL),
                    null
                )

                ivPost.setOnClickListener { listener.onPostClick(activityId) }
            }
        }
    }
}
