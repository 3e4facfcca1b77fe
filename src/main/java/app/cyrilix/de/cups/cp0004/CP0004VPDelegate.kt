/*
 * Result callbacks that the cup and team presenter calls after a successful lookup.
 */
package app.cyrilix.de.cups.cp0004

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.cups.CupInfo
import app.cyrilix.de.base.model.cups.TeamInfo

interface  CP0004VPDelegate: IDelegate {

    fun getCupSuccess(cup: CupInfo)
    fun getTeamSuccess(team: TeamInfo)
}
