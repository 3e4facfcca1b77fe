/*
 * Callback contract that receives the parsed team list from SP0038TeamsVP.
 */
package app.cyrilix.de.cups.sp0038

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.cups.TeamInfo

interface SP0038TeamsVPDelegate : IDelegate {
    fun getTeamsSuccess(teams: MutableList<TeamInfo>)
}
