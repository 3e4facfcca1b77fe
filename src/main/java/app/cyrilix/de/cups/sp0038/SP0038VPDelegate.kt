/*
 * Callbacks through which SP0038VP hands a parsed cup or team to its view.
 */
package app.cyrilix.de.cups.sp0038

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.cups.CupInfo
import app.cyrilix.de.base.model.cups.TeamInfo

interface SP0038VPDelegate : IDelegate {
    fun getCupSuccess(cup: CupInfo)
    fun getTeamSuccess(team: TeamInfo)
}
