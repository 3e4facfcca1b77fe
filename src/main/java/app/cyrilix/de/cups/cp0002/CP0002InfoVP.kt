/*
 * Fetches one match's details from the cups service and turns the JSON reply into display items
 * for the delegate. A network error, or a reply whose success flag is not true, shows a generic
 * error message. Otherwise it builds the date string, a two-team list and an optional stadium.
 * hideLoading is called on every path; on success it comes after getMatchDetailSuccess.
 */
package app.cyrilix.de.cups.cp0002

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.MDFootballInfo
import app.cyrilix.de.base.model.cups.StadiumInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getMatchDetail
import app.cyrilix.de.base.presenters.BaseViewPresenter

class CP0002InfoVP(private val controller: CP0002InfoFR,
                   private val delegate: CP0002InfoVPDelegate)
    : BaseViewPresenter(delegate) {
    var lastPostDate = 0.0
    /**
     * Starts true and is not changed here; the fragment's scrollEnd reads it.
     */
    var canLoadMoreFeeds = true

    fun getMatchDetail(cupId: Int, matchId: Int) {

        Services.Cups().getMatchDetail(cupId, matchId) { it, error ->
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                // optBoolean gives false when the key is missing, so such a reply takes the error
                // branch; the !! throws if the reply is null without an error.
                if (it?.optBoolean("success")!!) {
                    val data = it.getJSONObject("data")

                    val dateTime = data.getString("DateTime")
                    val mdTeamA = data.getJSONObject("TeamAMatchDetail")
                    val teamA = MDFootballInfo(mdTeamA)

                    val mdTeamB = data.getJSONObject("TeamBMatchDetail")
                    val teamB = MDFootballInfo(mdTeamB)

                    // Teams A then B, nested so that together they form one item in finalList.
                    var list = listOf(teamA, teamB)

                    val stadium = data.optJSONObject("Stadium")

                    // Date, both team details, then the stadium if present
                    val finalList = mutableListOf<Any>(dateTime, list)

                    if (stadium != null) {
                        finalList.add(StadiumInfo(stadium))
                    }

                    delegate.getMatchDetailSuccess(finalList)

                    delegate.hideLoading()

                } else {
                    delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                    delegate.hideLoading()
                }

            }
        }
    }
}
