/*
 * Fills a friend row from the row's data: the lowercased link name, the display name and the
 * profile image, with a remove-from-friends button. Taps on the avatar or the name report the
 * person id as a profile click. The button reports a remove with the person id and the row index.
 */
package app.cyrilix.de.base.adapters.holders.sp0021ListHolder

import android.view.View
import android.widget.Button

import androidx.core.content.ContextCompat

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLAvatarView
import app.cyrilix.de.base.widgets.SPLTextView

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

open class SP0021FriendItemHolder(itemView: View) : SP0021BaseItemHolder(itemView) {
    private val profileImage = itemView.findViewById<SPLAvatarView>(R.id.user_avatar)
    private val tvUsername = itemView.findViewById<SPLTextView>(R.id.user_name)
    private val tvUserDisplayName = itemView.findViewById<SPLTextView>(R.id.user_display_name)
    private val btnFollow = itemView.findViewById<Button>(R.id.btn_follow)

    override fun initViews() {
        // The button starts hidden and is shown only when the row's person differs from
        // Auth.personId, so a user never sees it on their own row.
        btnFollow.visibility = View.INVISIBLE
        val initialLinkName = info.data.getString("LinkName").lowercase(Locale.ROOT)
        tvUsername.text = initialLinkName
        tvUserDisplayName.text = ""
        val personId = info.data.getInt("PersonId")
        val profileImage = info.data.optString("ProfileImage")
        info.data.optBoolean("IFollow")
        val displayName = info.data.optString("DisplayName")
        val linkName = info.data.optString("LinkName").lowercase(Locale.ROOT)
        (this.profileImage as CircleImageView).loadImage(
            context,
            Tools.createMediaLink(profileImage),
            R.drawable.ic_user
        )
        tvUsername.text = linkName
        tvUserDisplayName.text = displayName
        if (personId != Auth.personId) {
            btnFollow.visibility = View.VISIBLE
        }
        // Text, background and color are reapplied on every bind, so a reused view always shows
        // the button as a remove action.
        btnFollow.setText(R.string.SP0021RemoveFromFriends)
        btnFollow.background = ContextCompat.getDrawable(context, R.drawable.button_secondary_rounded)
        btnFollow.setTextColor(ContextCompat.getColor(context, R.color.slc_sc10))
        this.profileImage.setOnClickListener {
            listener?.onProfileClick(personId)
        }
        tvUsername.setOnClickListener {
            listener?.onProfileClick(personId)
        }
        btnFollow.setOnClickListener {
            listener?.onRemoveClick(personId, index)
        }
    }
}
