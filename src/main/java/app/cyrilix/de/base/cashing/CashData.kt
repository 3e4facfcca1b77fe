/*
 * Keeps in-memory lists of person profiles, teams and cups, reached through a lazily created
 * shared instance. Each add replaces any entry with the same id, so a list holds at most one
 * object per id when it is filled only through these methods. Lookups return null for ids not yet
 * added.
 */
package app.cyrilix.de.base.cashing

import app.cyrilix.de.base.model.BasicPersonInfo
import app.cyrilix.de.base.model.onstreet.OSCupInfo
import app.cyrilix.de.base.model.onstreet.OSTeamInfo

class CashData {
    private val profiles: ArrayList<BasicPersonInfo> = ArrayList()
    private val osTeams: ArrayList<OSTeamInfo> = ArrayList()
    private val osCups: ArrayList<OSCupInfo> = ArrayList()

    fun profile(personId: Int): BasicPersonInfo? {
        return profiles.firstOrNull { it.personId == personId }
    }

    fun addProfile(person: BasicPersonInfo) {
        val index = profiles.indexOfFirst { it.personId == person.personId }
        // Removing the old entry before appending moves a refreshed item to the end of the list.
        if (index > -1) profiles.removeAt(index)
        profiles.add(person)
    }


    fun osTeams(teamId: Int): OSTeamInfo? {
        return osTeams.firstOrNull { it.teamId == teamId }
    }

    fun addOSTeam(team: OSTeamInfo) {
        val index = osTeams.indexOfFirst { it.teamId == team.teamId }
        if (index > -1) osTeams.removeAt(index)
        osTeams.add(team)
    }

    fun osCups(cupId: Int): OSCupInfo? {
        return osCups.firstOrNull { it.cupId == cupId }
    }

    fun addOSCup(cup: OSCupInfo) {
        val index = osCups.indexOfFirst { it.cupId == cup.cupId }
        if (index > -1) osCups.removeAt(index)
        osCups.add(cup)
    }

    companion object{
        val instance: CashData by lazy {
            CashData()
        }
    }
}
