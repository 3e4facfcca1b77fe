/*
 * Loads a cup's standings through Services.Cups and flattens the JSON reply into one list of rows
 * for the fragment. Group stages come first, each as a GroupInfo header followed by ranked team
 * rows. Each knockout stage follows as a title string and then its MatchInfo rows. Results and
 * hideLoading go through the delegate, while error messages go through the controller fragment,
 * and every branch of the callback ends with delegate.hideLoading.
 */
package app.cyrilix.de.cups.sp0038

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.cups.SportTypes
import app.cyrilix.de.base.model.cups.GSFootballInfo
import app.cyrilix.de.base.model.cups.GroupInfo
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.network.services.getCupStandings
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.presenters.BaseViewPresenter

import org.json.JSONArray
import org.json.JSONObject

class SP0038StandingVP(private val controller: SP0038StandingFR, delegate: SP0038StandingVPDelegate) : BaseViewPresenter(delegate) {

    private val delegate: SP0038StandingVPDelegate = delegate

    fun getCupStandings(cupId: Int, sportType: SportTypes) {
        Services.Cups().getCupStandings(cupId) { response, errorMessage ->
            var message = ""

            // On a transport failure the localized message is shown only while the fragment is
            // attached, since getString needs its context; loading is stopped either way.
            if (errorMessage != null) {
                if (controller.isAdded) {
                    message = controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN)
                    controller.showMessage(message, "", MessageType.Error)
                }
                delegate.hideLoading()
            } else {
                // optBoolean returns false when the key is absent, so a reply without "success"
                // takes the server-message branch.
                if (response!!.optBoolean("success") == true) {
                    val data = response.getJSONObject("data")
                    val groupLevels = data.getJSONArray("GroupLevels")
                    val knockOut = data.getJSONArray("KnockOut")
                    // Group rows are added before knockout rows, and that fixes the order in which
                    // the adapter shows them.
                    val info = mutableListOf<Any>()
                    addGroupStandingRows(groupLevels, info, sportType)
                    addKnockoutRows(knockOut, info)

                    delegate.getStandingSuccess(info)
                    delegate.hideLoading()
                } else {
                    // On a failure the server reports, its own errorMessage text is shown as it
                    // stands.
                    message = response.getString("errorMessage")
                    controller.showMessage(message, "", MessageType.Error)
                    delegate.hideLoading()
                }
            }
        }
    }

    /**
     * Each knockout entry adds its Level.LevelTitle string and then one MatchInfo per element of
     * Matches; for example, a stage with two matches adds three rows.
     */
    private fun addKnockoutRows(knockOut: JSONArray, info: MutableList<Any>) {
        for (i in 0 until knockOut.length()) {
            val item = knockOut.getJSONObject(i)

            val level = item.getJSONObject("Level").getString("LevelTitle")
            val matches = item.getJSONArray("Matches")
            info.add(level)
            for (j in 0 until matches.length()) {
                val jsonObject = matches.getJSONObject(j)
                val matchInfo = MatchInfo(jsonObject)
                info.add(matchInfo)
            }
        }
    }

    /**
     * Each GroupLevels entry holds a Standing array of groups, and each group adds a GroupInfo
     * header built from Group, followed by the teams in its own nested Standing array.
     */
    private fun addGroupStandingRows(groupLevels: JSONArray, info: MutableList<Any>, sportType: SportTypes) {
        for (i in 0 until groupLevels.length()) {
            val item = groupLevels.getJSONObject(i)

            val standing = item.getJSONArray("Standing")
            for (j in 0 until standing.length()) {
                val itemStanding = standing.getJSONObject(j)
                val group = itemStanding.getJSONObject("Group")
                val groupInfo = GroupInfo(group)
                info.add(groupInfo)
                val standingList = itemStanding.getJSONArray("Standing")
                for (k in 0 until standingList.length()) {
                    // Football and volleyball both build GSFootballInfo rows; any other sport type
                    // adds only the group headers.
                    if (sportType == SportTypes.FOOTBALL) {
                        val itemTeam = standingList.getJSONObject(k)
                        val teamInfo = GSFootballInfo(itemTeam)
                        // The position is the 1-based array index, so the server's order is taken
                        // as the rank: a four-team group gets positions 1 to 4.
                        teamInfo.position = k + 1
                        info.add(teamInfo)
                    } else if (sportType == SportTypes.VOLLEYBALL) {
                        val itemTeam = standingList.getJSONObject(k)
                        val teamInfo = GSFootballInfo(itemTeam)
                        teamInfo.position = k + 1
                        info.add(teamInfo)
                    }
                }
            }
        }
    }
}
