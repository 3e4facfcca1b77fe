/*
 * Fetches a cup's team list and sends the outcome to two places: error messages go through the
 * fragment, and a successful payload becomes TeamInfo objects handed to the delegate. Every branch
 * ends by hiding loading.
 */
package app.cyrilix.de.cups.sp0038

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.TeamInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getCupTeams
import app.cyrilix.de.base.presenters.BaseViewPresenter

class SP0038TeamsVP(private val controller: SP0038TeamsFR, private val delegate: SP0038TeamsVPDelegate) : BaseViewPresenter(delegate) {

    fun getTeams(cupId: Int) {
        Services.Cups().getCupTeams(cupId) { response, error ->
            when {
                error != null -> {
                    // The network-error message is shown only while the fragment is attached,
                    // because getString needs an attached context; loading is hidden either way.
                    if (controller.isAdded) controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                    delegate.hideLoading()
                }
                response!!.optBoolean("success")!! -> {
                    // Each element of the data array becomes one TeamInfo, in array order, and an
                    // empty array passes an empty list to getTeamsSuccess.
                    val responseArrayList = response.getJSONArray("data")
                    val teams : MutableList<TeamInfo> = mutableListOf()
                    for (i in 0 until responseArrayList!!.length()) {
                        val objects = responseArrayList.getJSONObject(i)

                        val team = TeamInfo(objects)
                        teams.add(team)
                    }
                    delegate.getTeamsSuccess(teams)
                    delegate.hideLoading()
                }
                else -> {
                    // Unlike the network-error branch, this branch shows the text of the
                    // response's errorMessage field.
                    controller.showMessage(response.getString("errorMessage"), "", MessageType.Error)
                    delegate.hideLoading()
                }
            }
        }
    }

}
