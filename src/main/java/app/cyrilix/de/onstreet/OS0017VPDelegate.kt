/*
 * Callback contract through which OS0017VP hands a page of teams to its view.
 */
package app.cyrilix.de.onstreet

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSTeamInfo

interface OS0017VPDelegate: IDelegate {

    fun getTeamsSuccess(teams: List<OSTeamInfo>)

}
