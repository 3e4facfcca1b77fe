/*
 * Adds the one callback through which OsBaseNearbyVP delivers its parsed nearby search results.
 */
package app.cyrilix.de.base.presenters

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSSearchInfo

interface OsBaseNearbyVPDelegate: IDelegate {
    fun participantResult(participants: List<OSSearchInfo>)
}
