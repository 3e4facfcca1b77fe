/*
 * Loads one page of a stadium's matches from the cups service and keeps the paging state for
 * SP0024MatchesFR. pageNumber is the page to request, and it is stepped back after a later page
 * fails. canLoadMore turns false once a page comes back empty. hideLoading runs before the
 * response is examined.
 */
package app.cyrilix.de.cups.sp0024

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.presenters.BaseViewPresenter
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getStadiumMatches

import org.json.JSONObject

class SP0024MatchesVP(private val controller: SP0024MatchesFR, private val delegate: SP0024StadiumVPDelegate) : BaseViewPresenter(delegate) {

    var canLoadMore = true
    var pageNumber = 1

    fun getStadiumMatches(stadiumId: Int) {
        Services.Cups().getStadiumMatches(stadiumId, pageNumber) { response: JSONObject?, error: Throwable? ->
            delegate.hideLoading()

            return@getStadiumMatches if (error != null) {
                // Stepping back lets the next scroll retry the failed page: if page 3 fails,
                // pageNumber drops to 2, and the next scrollEnd asks for 3 again.
                if (pageNumber > 1) pageNumber--
                controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            }
            else {
                // optBoolean yields false when "success" is missing, which sends that response to
                // the error branch; getJSONArray and getString throw JSONException when their key
                // is absent.
                val success = response!!.optBoolean("success")
                if (success) {
                    val jsonMatches = response.getJSONArray("data")
                    // An empty page ends paging; canLoadMore becomes true again only when a later
                    // request, such as a refresh, returns items.
                    canLoadMore = jsonMatches.length() > 0

                    val list = mutableListOf<MatchInfo>()

                    for (i in 0 until jsonMatches.length()) {
                        val jsonMatch = jsonMatches.getJSONObject(i)
                        list.add(MatchInfo(jsonMatch))
                    }

                    delegate.getMatchesSuccess(list)
                } else {
                    if (pageNumber > 1) pageNumber--
                    val errorMessage = response.getString("errorMessage")
                    controller.showMessage(errorMessage, "", MessageType.Error)
                }
            }
        }
    }
}
