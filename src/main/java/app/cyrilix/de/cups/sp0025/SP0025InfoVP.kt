/*
 * Loads one match's details for SP0025InfoFR and hands them over through its delegate. On success
 * it builds a list of the date string, a nested list of the two teams' MDFootballInfo, and a
 * StadiumInfo only when the response has a Stadium object. On an error or a false success flag it
 * shows a generic error message instead. Each of the three branches ends with hideLoading.
 */
package app.cyrilix.de.cups.sp0025

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.MDFootballInfo
import app.cyrilix.de.base.model.cups.StadiumInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getMatchDetail
import app.cyrilix.de.base.presenters.BaseViewPresenter

class SP0025InfoVP(
    private val controller: SP0025InfoFR,
    private val delegate: SP0025InfoVPDelegate
) : BaseViewPresenter(delegate) {

    var canLoadMoreFeeds = true
    var lastPostDate = 0.0

    fun getMatchDetail(cupId: Int, matchId: Int) {
        Services.Cups().getMatchDetail(cupId, matchId) { json, e ->
            when {
                e != null -> {
                    delegate.showMessage(
                        controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                        "",
                        MessageType.Error
                    )
                    delegate.hideLoading()
                }
                // A null error is taken to mean json is present, and a missing success key reads
                // as false and falls to the error branch.
                json!!.optBoolean("success") -> {
                    val data = json.getJSONObject("data")
                    val dateTime = data.getString("DateTime")
                    val miTeamA = MDFootballInfo(data.getJSONObject("TeamAMatchDetail"))
                    val miTeamB = MDFootballInfo(data.getJSONObject("TeamBMatchDetail"))
                    val items = mutableListOf<Any>(miTeamA, miTeamB)

                    val stadium = data.optJSONObject("Stadium")
                    val list = mutableListOf<Any>().apply {
                        add(dateTime)
                        add(items)
                        stadium?.also { add(StadiumInfo(it)) }
                    }

                    // The list is delivered before hideLoading, so the fragment appends it before
                    // isLoading is cleared.
                    delegate.getMatchDetailSuccess(list)
                    delegate.hideLoading()
                }
                else -> {
                    delegate.showMessage(
                        controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                        "",
                        MessageType.Error
                    )
                    delegate.hideLoading()
                }
            }
        }
    }
}
