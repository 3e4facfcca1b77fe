/*
 * Fills one comment row with the author's avatar and display name, the comment text and a readable
 * local time, and forwards row clicks to the listener with the comment and its adapter position.
 * The display name is never read from the comment itself; it is set only inside the callback given
 * to the avatar's loadImage for createdBy.
 */
package app.cyrilix.de.base.adapters.holders.onstreetHolders

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.adapters.onstreet.OSCommentsAdapter
import app.cyrilix.de.base.model.onstreet.OSCommentInfo
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.widgets.SPLAvatarView
import app.cyrilix.de.base.widgets.SPLTextView

class OSCommentsItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

  private val avatar: SPLAvatarView = itemView.findViewById(R.id.avatar)
  private val usernameTv: SPLTextView = itemView.findViewById(R.id.username_tv)
  private val contentTv: SPLTextView = itemView.findViewById(R.id.comment_content_tv)
  private val dateTv: SPLTextView = itemView.findViewById(R.id.os_comment_date_tv)
  private val parentLyt: ConstraintLayout = itemView.findViewById(R.id.parent_lyt)

  fun bind(
    comment: OSCommentInfo,
    position: Int,
    listener: OSCommentsAdapter.OnCommentClickListener?,
    isAdmin: Boolean
  ) {
    avatar.loadImage(comment.createdBy, R.drawable.ic_user) { info ->
      usernameTv.text = info.displayName
    }
    contentTv.text = comment.comment
    // createdOn is first shifted from UTC to local time and only then made human-readable, so the
    // row shows the reader's local time rather than server time.
    dateTv.text = DateHelper.server.convertToHumanTime(DateHelper.server.timeUTCToLocal(comment.createdOn))
    // Only admins and the comment's author may act on a comment
    parentLyt.setOnClickListener {
      // The check runs when the row is clicked, not when it is bound, so it compares against
      // Auth.personId at that moment. A null listener turns the click into a no-op.
      if ((isAdmin || comment.createdBy == Auth.personId) && listener != null) {
        listener.onCommentClick(comment, position)
      }
    }
  }

}
