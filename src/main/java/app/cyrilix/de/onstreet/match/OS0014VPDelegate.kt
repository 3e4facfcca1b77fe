/*
 * Callbacks through which OS0014VP returns parsed teams and sports; message and loading callbacks
 * come from IDelegate.
 */
package app.cyrilix.de.onstreet.match

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.model.onstreet.OSTeamInfo

interface OS0014VPDelegate : IDelegate {
    fun getTeamsSuccess(teams: List<OSTeamInfo>)
    fun personSports(sports: List<OSSportInfo>)
}
