/*
 * Fetches one team by id and passes the parsed TeamInfo to its delegate.
 */
package app.cyrilix.de.cups.sp0026

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.TeamInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getTeam
import app.cyrilix.de.base.presenters.BaseViewPresenter

import org.json.JSONObject

class SP0026VP(private val context: Context, private val delegate: SP0026VPDelegate) : BaseViewPresenter(delegate) {

    fun getTeam(teamId: Int) {
        // hideLoading runs on every path, after getTeamSuccess when the call succeeds; a reply
        // with success false only hides loading and shows no message.
        Services.Cups().getTeam(teamId) { response: JSONObject?, error: Throwable? ->

            if (error != null) {
                // On a network error the message is shown before loading is hidden.
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response!!.optBoolean("success")) {

                    val data = response.getJSONObject("data")
                    val team = TeamInfo(data)
                    delegate.getTeamSuccess(team)
                    delegate.hideLoading()
                } else {
                    delegate.hideLoading()
                }
            }
        }
    }
}
