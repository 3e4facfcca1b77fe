/*
 * Shows one participant, team or player, by fetching its details by participantId and writing the
 * name and avatar into the row. bind records the participant and picks the service call from
 * participantType, and each callback passes its result to setValues. The results arrive through
 * callbacks, so boundParticipant is compared by reference to make a reused holder ignore replies
 * meant for an earlier participant. Participant types other than TEAM and PLAYER trigger no lookup
 * and leave the row unchanged.
 */
package app.cyrilix.de.base.adapters.holders.onstreetHolders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.model.onstreet.OSParticipantRequestInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getBasicPersonInfo
import app.cyrilix.de.base.network.services.loadTeamInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.view.extension.setAttributedText
import app.cyrilix.de.base.widgets.SPLAvatarView
import app.cyrilix.de.base.widgets.SPLTextView

class OSParticipantItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  private val requestTitleTv: SPLTextView = itemView.findViewById(R.id.request_title)
  private val requestAvatar: SPLAvatarView = itemView.findViewById(R.id.request_avatar)
  /**
   * Read by setValues to choose between a plain name and a two-line name with unique name. It
   * defaults to false.
   */
  var nameOnly: Boolean = false
  /**
   * The participant most recently bound to this holder. Both service callbacks compare against it
   * by reference.
   */
  private var boundParticipant: OSParticipantRequestInfo? = null

  fun bind(participant: OSParticipantRequestInfo, nameOnly: Boolean) {
    boundParticipant = participant
    when {
      participant.participantType ==
          OSParticipantType.TEAM.value -> {
        Services.OnStreet().loadTeamInfo(participant.participantId) {
          // Drops a reply that arrives after the holder was rebound. Without this check, a late
          // team reply could write one participant's name and logo into a row now showing another.
          if (boundParticipant !== participant) return@loadTeamInfo
          setValues(it.fullName, it.uniqueName, it.logo)
        }
      }
      participant.participantType == OSParticipantType.PLAYER.value -> {
        // A player is shown only when the call returns info and no error. A missing profile image
        // becomes an empty string, which is still passed to the image link builder with the user
        // icon as placeholder.
        Services.Authentication().getBasicPersonInfo(participant.participantId) { info, error ->
          if (boundParticipant !== participant) return@getBasicPersonInfo
          if (error == null && info != null) {
            setValues(info.displayName, info.linkName, info.profileImage ?: "")
          }
        }
      }
    }
  }

  /**
   * With nameOnly false, the title has two lines: fullName in one colour, a newline paired with
   * colour 0, then uniqueName in a second colour. The avatar always loads the SMALL image link
   * with the user icon as placeholder.
   */
  private fun setValues(fullName: String, uniqueName: String, image: String) {
    if (nameOnly) {
      requestTitleTv.text = fullName
    } else {
      requestTitleTv.setAttributedText(
        fullName to requestAvatar.context.getColor(R.color.slc_sc10),
        "\n" to 0,
        uniqueName to requestAvatar.context.getColor(R.color.slc_sc20)
      )
    }
    requestAvatar.loadImage(
      requestAvatar.context,
      Tools.createMultiSizeImageLink(image, ImageSize.SMALL),
      R.drawable.ic_user
    )
  }
}
