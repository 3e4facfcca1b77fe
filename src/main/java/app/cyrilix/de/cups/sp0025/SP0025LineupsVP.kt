/*
 * Requests a match's lineups from the cups service and turns the JSON into two flat lists, one for
 * each team. Each list holds a "Lineups" label, the starting players as MatchLineupInfo, a
 * "Substitutions" label and then the substitutes. Each callback first tells the delegate to hide
 * loading. It then hands both lists to the delegate or shows an error through the controller.
 */
package app.cyrilix.de.cups.sp0025

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.MatchLineupInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getMatchLineups
import app.cyrilix.de.base.presenters.BaseViewPresenter

class SP0025LineupsVP(
    private val controller: SP0025LineupsFR,
    private val delegate: SP0025LineupsVPDelegate) : BaseViewPresenter(delegate) {
    /**Whether more pages can be loaded**/
    var canLoadMore: Boolean = true
    /**
     * Holds page number value for paging system
     */
    var pageNumber = 1

    /**
     * Example: team A with 11 starters and 3 substitutes yields a list of 16 entries, made of a
     * label, 11 players, a label and 3 players.
     */
    fun fetchData(cupId: Int, matchId: Int, teamAId: Int, teamBId: Int) {
        Services.Cups().getMatchLineups(cupId, matchId, teamAId, teamBId) { response, error ->
            delegate.hideLoading()
            if (error != null) {
                controller.showMessage(
                    controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                    "", MessageType.Error)
            } else {
                // optBoolean gives false when "success" is absent. The !! throws if response is
                // null while error is also null.
                if (response?.optBoolean("success")!!) {
                    val data = response.getJSONObject("data")
                    val homeStartLineup = data.getJSONArray("aLineups")
                    val homeSubs = data.getJSONArray("aSubsL")
                    val awayStartLineup = data.getJSONArray("bLineups")
                    val awaySubs = data.getJSONArray("bSubsL")

                    // String labels and MatchLineupInfo items share one list, hence List<Any>.
                    val args1 = mutableListOf<Any>("Lineups")
                    args1.addAll(Array(homeStartLineup.length()) { index ->
                        MatchLineupInfo(homeStartLineup.getJSONObject(index))
                    })
                    args1.add("Substitutions")
                    args1.addAll(Array(homeSubs.length()) { index ->
                        MatchLineupInfo(homeSubs.getJSONObject(index))
                    })

                    val args2 = mutableListOf<Any>("Lineups")
                    args2.addAll(Array(awayStartLineup.length()) { index ->
                        MatchLineupInfo(awayStartLineup.getJSONObject(index))
                    })
                    args2.add("Substitutions")
                    args2.addAll(Array(awaySubs.length()) { index ->
                        MatchLineupInfo(awaySubs.getJSONObject(index))
                    })

                    // Everything arrives in one response, so paging is closed after the first
                    // success.
                    canLoadMore = false
                    delegate.getMatchLineupsSuccess(args1, args2)
                } else {
                    // getString throws if the failed response has no errorMessage key.
                    controller.showMessage(
                        response.getString("errorMessage"),
                        "", MessageType.Error
                    )
                }
            }
        }
    }
}
