/*
 * Pairs a person's team list with a match list, unannotated.
 */
package app.cyrilix.de.base.model.onstreet

class OSPersonStaticsInfo(val teams: List<OSTeamInfo>, val matches: List<OSMatchInfo>)
