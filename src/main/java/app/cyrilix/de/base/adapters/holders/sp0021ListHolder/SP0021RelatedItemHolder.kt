/*
 * Binds one person row in a user list: avatar, lowercased link name, display name and one action
 * button whose label, style and click action depend on the holder's list type and on whether the
 * viewer already follows that person. The person id is read from the row data under personKey and
 * passed, with the row index, to the listener from the avatar, name and button clicks. The button
 * is hidden at the start of each bind and shown only for people other than the signed-in user. The
 * list-type switch can then hide it again.
 */
package app.cyrilix.de.base.adapters.holders.sp0021ListHolder

import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.adapters.SP0021Adapter
import app.cyrilix.de.base.enums.UserListType
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLAvatarView
import app.cyrilix.de.base.widgets.SPLTextView

/**
 * personKey names the data field read for the person id; it defaults to ActionBy.
 */
open class SP0021RelatedItemHolder(itemView: View, val personKey: String = "ActionBy") :
        SP0021BaseItemHolder(itemView) {
    private val profileImage = itemView.findViewById<SPLAvatarView>(R.id.user_avatar)
    private val tvUsername = itemView.findViewById<SPLTextView>(R.id.user_name)
    private val tvUserDisplayName = itemView.findViewById<SPLTextView>(R.id.user_display_name)
    private val btnFollow = itemView.findViewById<Button>(R.id.btn_follow)
    override fun initViews() {
        // Reset on every bind because a recycled holder may still show the button from a previous
        // row.
        btnFollow.visibility = View.INVISIBLE

        // Read with getInt, unlike the opt reads below; the id feeds the self check and every
        // callback.
        val personId = info.data.getInt(personKey)
        val profileImageUrl = info.data.optString("ProfileImage")
        val iFollow = info.data.optBoolean("IFollow")
        val displayName = info.data.optString("DisplayName")
        val linkedName = info.data.optString("LinkName").lowercase()
        profileImage.setOnClickListener {
            listener?.onProfileClick(personId)
        }
        tvUsername.setOnClickListener {
            listener?.onProfileClick(personId)
        }
        profileImage.loadImage(context, Tools.createMediaLink(profileImageUrl), R.drawable.ic_user)
        tvUsername.text = linkedName
        tvUserDisplayName.text = displayName
        // Your own row keeps the button hidden, though it still gets text and a listener below;
        // for others the else branch may hide it again.
        if (personId != Auth.personId) {
            btnFollow.visibility = View.VISIBLE
        }

        when (holderType) {
            UserListType.FOLLOWERS, UserListType.LIKERS -> {
                // IFollow drives text, background and text colour together: true gives Unfollow on
                // button_secondary_rounded with slc_sc10, false gives Follow on the ic10 variant
                // with slc_sc50.
                btnFollow.setText(if (iFollow) R.string.SP0021UnFollow else R.string.SP0021Follow)
                btnFollow.background = if (iFollow) ContextCompat.getDrawable(context, R.drawable.button_secondary_rounded)
                else ContextCompat.getDrawable(context, R.drawable.button_secondary_ic10_rounded)
                btnFollow.setTextColor(if (iFollow) ContextCompat.getColor(context, R.color.slc_sc10)
                else ContextCompat.getColor(context, R.color.slc_sc50))
                // iFollow is captured at bind time, so after a follow or unfollow the row must be
                // rebound for the button to switch action.
                btnFollow.setOnClickListener {
                    if (iFollow)
                        listener?.onUnfollowClick(personId, index)
                    else
                        listener?.onFollowClick(personId, index)
                }
            }
            // IFollow is not read here; the button always offers unfollow.
            UserListType.FOLLOWINGS -> {
                btnFollow.setText(R.string.SP0021UnFollow)
                btnFollow.background = ContextCompat.getDrawable(context, R.drawable.button_secondary_rounded)
                btnFollow.setTextColor(ContextCompat.getColor(context, R.color.slc_sc10))
                btnFollow.setOnClickListener {
                    listener?.onUnfollowClick(personId, index)
                }
            }
            UserListType.BLOCKS -> {
                btnFollow.setText(R.string.SP0021RemoveFromBlock)
                btnFollow.background = ContextCompat.getDrawable(context, R.drawable.button_secondary_rounded)
                btnFollow.setTextColor(ContextCompat.getColor(context, R.color.slc_sc10))
                btnFollow.setOnClickListener {
                    listener?.onRemoveClick(personId, index)
                }
            }

            else -> {
                // Any other list type gets no action button, even on other people's rows.
                btnFollow.visibility = View.INVISIBLE
            }
        }
    }
}
