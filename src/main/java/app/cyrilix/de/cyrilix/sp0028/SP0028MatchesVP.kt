/*
 * Loads one page of a sport's matches from the cups service and turns each JSON entry of its data
 * array into a MatchInfo. pageNumber and canLoadMore are read and changed by SP0028MatchesFR. An
 * empty page sets canLoadMore to false and stops further paging.
 */
package app.cyrilix.de.cyrilix.sp0028

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getSportMatches
import app.cyrilix.de.base.presenters.BaseViewPresenter

class SP0028MatchesVP(private val controller: SP0028MatchesFR, private val delegate: SP0028SportVPDelegate): BaseViewPresenter(delegate) {

    var pageNumber = 1
    var canLoadMore = true

    fun getSportMatches(sportId: Int) {

        Services.Cups().getSportMatches(sportId,pageNumber) { response, error ->
            delegate.hideLoading()

            when{
                error != null -> {
                    // Undoes the fragment's increment so the next scroll end asks for the same
                    // page again; page 1 is never lowered.
                    if (pageNumber > 1) pageNumber--
                    controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                }
                response?.optBoolean("success")!! -> {
                    val updatesInJArray = response.getJSONArray("data")
                    canLoadMore = updatesInJArray.length() > 0

                    val matchesList = mutableListOf<MatchInfo>()
                    for (index in 0 until updatesInJArray.length()) {
                        val matchObj = updatesInJArray.getJSONObject(index)
                        matchesList.add(
                            MatchInfo(matchObj)
                        )
                    }
                    delegate.getMatchesSuccess(matchesList)

                }
                else -> {
                    // Same rollback as on a network error, here when the server reports failure;
                    // its errorMessage is shown.
                    if (pageNumber > 1) pageNumber--
                    controller.showMessage(response.getString("errorMessage"), "", MessageType.Error)
                }
            }
        }

    }

}
