/*
 * Callbacks through which the standings presenter hands loaded standings, participants and the
 * publish outcome back to its screen.
 */
package app.cyrilix.de.onstreet.os0006

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSParticipantRequestInfo

import org.json.JSONException

interface OS0006StandingVPDelegate: IDelegate {
    fun getStandingSuccess(list: MutableList<Any>)
    @Throws(JSONException::class)
    fun getParticipantsSuccess(list: MutableList<OSParticipantRequestInfo>)
    fun publishSuccess(completed: Boolean)
}
