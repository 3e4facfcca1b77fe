/*
 * View callbacks that receive a player's sports, their owned teams and the mixed overview list.
 */
package app.cyrilix.de.onstreet.os0003

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.model.onstreet.OSTeamInfo

interface OS0003VPDelegate: IDelegate {
	
	fun personSports(sports: List<OSSportInfo>)
	
	fun personTeams(teams: List<OSTeamInfo>)
	
	fun personStatics(list: List<Any>)
}
