/*
 * Callback through which OS0021VP hands each parsed page of participant requests to its view.
 */
package app.cyrilix.de.onstreet

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSParticipantRequestInfo

interface OS0021VPDelegate : IDelegate {
    fun getRequestsSuccess(requests: MutableList<OSParticipantRequestInfo>)
}
