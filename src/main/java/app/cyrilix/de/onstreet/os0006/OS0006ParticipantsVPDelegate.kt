/*
 * Callback through which the presenter hands each fetched page of participant requests to the
 * view.
 */
package app.cyrilix.de.onstreet.os0006

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSParticipantRequestInfo

interface OS0006ParticipantsVPDelegate : IDelegate {
    fun getParticipants(matches: List<OSParticipantRequestInfo>)
}
