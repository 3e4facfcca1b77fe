/*
 * Fetches one page of matches between two teams and passes the parsed list to the delegate.
 * pageNumber and canLoadMore are state that the fragment reads and changes between calls.
 */
package app.cyrilix.de.cups.sp0025

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getMatchesBetweenTeams
import app.cyrilix.de.base.presenters.BaseViewPresenter

class SP0025MatchesVP(private val controller: SP0025MatchesFR, private val delegate: SP0025MatchesVPDelegate): BaseViewPresenter(delegate) {

    var pageNumber = 1
    var canLoadMore = true

    fun getMatchesBetweenTeams(teamAId: Int, teamBId: Int) {
        Services.Cups().getMatchesBetweenTeams(teamAId = teamAId, teamBId = teamBId, pageNumber = pageNumber) { response, error ->
            delegate.hideLoading()
            if (error != null) {
                // Undoes the increment made by scrollEnd so the next attempt asks for the same
                // page. Page 1 is never lowered.
                if (pageNumber > 1) pageNumber--
                controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            } else {
                if (response!!.optBoolean("success")) {
                    val data = response.getJSONArray("data")
                    // An empty page marks the end of the data. Any non-empty page keeps loading
                    // enabled.
                    canLoadMore = data.length() > 0
                    val matches: MutableList<MatchInfo> = ArrayList()
                    for (i in 0 until data.length()) {
                        matches.add(MatchInfo(data.getJSONObject(i)))
                    }
                    delegate.getMatchesSuccess(matches)
                } else {
                    if (pageNumber > 1) pageNumber--
                    controller.showMessage(response.getString("errorMessage"), "", MessageType.Error)
                }
            }
        }
    }

}
