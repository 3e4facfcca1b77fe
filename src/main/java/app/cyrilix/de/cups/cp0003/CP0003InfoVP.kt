/*
 * Turns a team's data into list rows for CP0003InfoFR. getTeamInfos reads the already-loaded team
 * and reports at once. getTeamTotals and getTeamCups instead request data by team id and answer in
 * the service callback. Every path ends with the delegate's hideLoading, and failures in the
 * network paths go to the fragment's showMessage.
 */
package app.cyrilix.de.cups.cp0003

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.TitleValueInfo
import app.cyrilix.de.base.model.cups.APITeamInfo
import app.cyrilix.de.base.model.cups.CupInfo
import app.cyrilix.de.base.model.cups.CupsTitleValueInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getTeamCups
import app.cyrilix.de.base.network.services.getTeamTotals
import app.cyrilix.de.base.presenters.BaseViewPresenter

class CP0003InfoVP(private val controller: CP0003InfoFR, private val delegate: CP0003InfoVPDelegate) : BaseViewPresenter(delegate) {

    /**
     * Builds the rows synchronously, and year is not read here. Unlike optString, the
     * getJSONObject and getString lookups below throw when manager.country, venue.stadium or its
     * fields are missing, so such a team stops before any callback.
     */
    fun getTeamInfos(team: APITeamInfo, year: Int = 0) {
        val list = mutableListOf<TitleValueInfo>()

        // The country row is added only when category and its name are both non-null, and the name
        // is uppercased.
        team.category?.let {
            it.name?.let {
                list.add(TitleValueInfo("Country:", it.uppercase()))
            }
        }

        val manager = team.manager
        // For example, manager name "Ana" and country name "Peru" give "Ana (Peru)".
        val otherInfo = manager.optString("name") + " (" + manager.getJSONObject("country").optString("name") + ")"
        list.add(TitleValueInfo("Manager:", otherInfo))

        val venue = team.venue.getJSONObject("stadium").getString("name")
        list.add(TitleValueInfo("Venue:", venue))

        // getString returns the capacity as text even when it is stored as a number.
        val capacity = team.venue.getJSONObject("stadium").getString("capacity")
        list.add(TitleValueInfo("Capacity:", capacity))

        val tournamentName = team.getTournamentName()
        list.add(TitleValueInfo("Current Tournament:", tournamentName))

        // hideLoading runs before the rows are delivered, so the spinner stops just ahead of the
        // insert.
        delegate.hideLoading()
        delegate.getInfosSuccess(list)
    }

    fun getTeamTotals(teamId: Int, year: Int = 0) {
        // Answers asynchronously. Every branch ends with hideLoading, which comes after the
        // success callback when the request succeeds.
        Services.Cups().getTeamTotals(teamId, year) { response, error ->
            if (error != null) {
                controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                // optBoolean treats a missing success flag as false, which takes the errorMessage
                // branch.
                if (response!!.optBoolean("success")) {
                    val msgData = response.getJSONArray("data")

                    val list = mutableListOf<CupsTitleValueInfo>()
                    // Each element of data becomes one CupsTitleValueInfo, in array order.
                    for (i in 0 until msgData.length()) {
                        val obj = msgData.getJSONObject(i)
                        list.add(CupsTitleValueInfo(obj))
                    }

                    delegate.getTotalSuccess(list)
                    delegate.hideLoading()
                } else {
                    controller.showMessage(response.getString("errorMessage"), "", MessageType.Error)
                    delegate.hideLoading()
                }
            }
        }
    }

    fun getTeamCups(teamId: Int, year: Int = 0) {
        // Same flow as getTeamTotals, but each data element becomes a CupInfo and goes to
        // getTeamCupsSuccess.
        Services.Cups().getTeamCups(teamId, year) { response, error ->
            if (error != null) {
                controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response!!.optBoolean("success")) {
                    val msgData = response.getJSONArray("data")

                    val list = mutableListOf<CupInfo>()
                    for (i in 0 until msgData.length()) {
                        val obj = msgData.getJSONObject(i)
                        list.add(CupInfo(obj))
                    }

                    delegate.getTeamCupsSuccess(list)
                    delegate.hideLoading()
                } else {
                    controller.showMessage(response.getString("errorMessage"), "", MessageType.Error)
                    delegate.hideLoading()
                }
            }
        }
    }
}
