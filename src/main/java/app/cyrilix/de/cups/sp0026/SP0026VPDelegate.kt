/*
 * Callback contract for SP0026VP: the loading and message events plus the loaded team.
 */
package app.cyrilix.de.cups.sp0026

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.cups.TeamInfo

interface SP0026VPDelegate : IDelegate {

    fun getTeamSuccess(team: TeamInfo)
}
