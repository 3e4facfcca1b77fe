/*
 * Callbacks through which OS0003ListVP hands a parsed page of matches or teams to the list screen.
 */
package app.cyrilix.de.onstreet.os0003

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSMatchInfo
import app.cyrilix.de.base.model.onstreet.OSTeamInfo

interface OS0003ListVPDelegate: IDelegate {

    fun getMatchesSuccess(matches: List<OSMatchInfo>)
    fun getTeamsSuccess(teams: List<OSTeamInfo>)
}
