/*
 * Receives the team loaded by CP0003VP, besides IDelegate's callbacks.
 */
package app.cyrilix.de.cups.cp0003

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.cups.APITeamInfo

interface CP0003VPDelegate : IDelegate {
    fun getTeamSuccess(team: APITeamInfo)
}
