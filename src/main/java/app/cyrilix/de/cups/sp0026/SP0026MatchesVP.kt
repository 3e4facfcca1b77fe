/*
 * Loads one page of a team's matches and turns the JSON reply into MatchInfo objects for the
 * fragment. SP0026MatchesFR reads and changes pageNumber and canLoadMore. Each reply calls
 * delegate.hideLoading first, then either getMatchesSuccess or an error message.
 */
package app.cyrilix.de.cups.sp0026

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getTeamMatches
import app.cyrilix.de.base.presenters.BAPostActionsPresenter

import org.json.JSONObject

class SP0026MatchesVP(private val controller: SP0026MatchesFR, private val delegate: SP0026MatchesVPDelegate) :
    BAPostActionsPresenter(controller, delegate) {

    /**
     * Starts at 1; the fragment raises it before a request, and this class lowers it when that
     * request fails.
     */
    var pageNumber = 1

    var canLoadMore = true

    fun getMatches(teamId: Int) {

        Services.Cups().getTeamMatches(teamId, pageNumber) { response: JSONObject?, error: Throwable? ->

            delegate.hideLoading()

            if (error != null) {
                // Undoes the fragment's increment so the failed page is asked for again; page 1 is
                // never lowered.
                if (pageNumber > 1) pageNumber--
                 controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            } else {
                if (response!!.optBoolean("success")) {

                    // Any non-empty page keeps paging on; an empty one, e.g. page 4 returning [],
                    // stops further scroll loads.
                    val data = response.getJSONArray("data")

                    // an empty page means there are no more matches
                    canLoadMore = data.length() > 0

                    val list = mutableListOf<MatchInfo>()

                    for (i in 0 until data.length()) {

                        list.add(MatchInfo(data.getJSONObject(i)))
                    }

                    delegate.getMatchesSuccess(list)
                } else {

                    if (pageNumber > 1) pageNumber--
                    val message = response.getString("errorMessage")
                    controller.showMessage(message, "", MessageType.Error)
                }
            }
        }
    }
}
