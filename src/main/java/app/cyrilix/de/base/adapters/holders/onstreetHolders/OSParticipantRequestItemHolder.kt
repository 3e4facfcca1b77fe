/*
 * Turns a participation request into an invitation sentence and forwards row clicks to the
 * listener with the request. The sentence joins the inviter's link name, which comes from the
 * avatar's loadImage callback for createdBy, with wording picked from participantType and
 * targetType.
 */
package app.cyrilix.de.base.adapters.holders.onstreetHolders

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.onstreet.OSParticipantRequestsAdapter
import app.cyrilix.de.base.enums.onstreet.OSParticipantRequestTargetType
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.model.onstreet.OSParticipantRequestInfo
import app.cyrilix.de.base.widgets.SPLAvatarView
import app.cyrilix.de.base.widgets.SPLTextView

class OSParticipantRequestItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  private val parentLyt: ConstraintLayout = itemView.findViewById(R.id.parent_lyt)
  private val requestTitleTv: SPLTextView = itemView.findViewById(R.id.request_title)
  private val requestAvatar: SPLAvatarView = itemView.findViewById(R.id.request_avatar)

  fun bind(request: OSParticipantRequestInfo, listener: OSParticipantRequestsAdapter.OnClickListener?) {
    // These defaults apply when a type matches no branch: the participant stays "you" and the
    // target stays empty. For example, a TEAM participant with a MATCH target gives "<linkName>
    // invited your team to play in a match".
    var participant = "you"
    var target = ""
    when(request.participantType){
      OSParticipantType.TEAM.value -> { participant = "your team" }
      OSParticipantType.PLAYER.value -> { participant = "you" }
    }
    when(request.targetType){
      OSParticipantRequestTargetType.TEAM.value -> { target = "to playing for team" }
      OSParticipantRequestTargetType.MATCH.value -> { target = "to play in a match" }
      OSParticipantRequestTargetType.CUP.value -> { target = "to play in Cup" }
    }
    requestAvatar.loadImage(request.createdBy, R.drawable.ic_user) {
      requestTitleTv.text = it.linkName + " invited $participant $target"
    }
    // Every click is forwarded when a listener is set. A null listener makes the click a no-op.
    parentLyt.setOnClickListener {
      listener?.onClicked(request)
    }
  }
}
