/*
 * Shows a user row. bind stores the context and user, then initViews sets a lowercase link name,
 * clears the display name and hides the button. The avatar's loadImage callback passes in the
 * fetched person, whose names replace the first values. It also shows the button unless the row's
 * personId equals Auth.personId.
 */
package app.cyrilix.de.base.adapters.holders

import android.content.Context
import android.view.View
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.model.UserInfo
import app.cyrilix.de.base.widgets.SPLAvatarView
import app.cyrilix.de.base.widgets.SPLTextView

class UserItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private lateinit var context: Context
    private val profileImage = itemView.findViewById<SPLAvatarView>(R.id.user_avatar)
    private val tvUsername = itemView.findViewById<SPLTextView>(R.id.user_name)
    private val tvUserDisplayName = itemView.findViewById<SPLTextView>(R.id.user_display_name)
    private lateinit var userInfo: UserInfo
    private val btnFollow = itemView.findViewById<Button>(R.id.btn_follow)

    fun bind(
        context: Context,
        userInfo: UserInfo,
    ) {
        // Both fields are lateinit and must be set before initViews reads them.
        this.context = context
        this.userInfo = userInfo
        initViews()
    }

    private fun initViews() {
        // INVISIBLE keeps the button's space, so the row's height stays the same when the button
        // appears.
        btnFollow.visibility = View.INVISIBLE
        tvUsername.text = userInfo.linkName.lowercase()
        tvUserDisplayName.text = ""
        profileImage.loadImage(userInfo.personId, R.drawable.ic_user) { person ->
            tvUsername.text = person.linkName.lowercase()
            tvUserDisplayName.text = person.displayName
            if (userInfo.personId != Auth.personId) {
                btnFollow.visibility = View.VISIBLE
            }
            // Text, background and colour are set on every callback, even when the button stays
            // hidden.
            btnFollow.setText(R.string.SP0021RemoveFromFriends)
            btnFollow.background = ContextCompat.getDrawable(context, R.drawable.button_secondary_rounded)
            btnFollow.setTextColor(ContextCompat.getColor(context, R.color.slc_sc10))
        }
    }
}
