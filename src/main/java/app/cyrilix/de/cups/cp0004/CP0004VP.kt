/*
 * Loads a single cup or team by id through the cups service and passes the parsed model to the
 * delegate. Each callback has three outcomes. A transport error and a reply whose success flag is
 * false both show the same localized retry message, while a successful reply builds a CupInfo or
 * TeamInfo from its data object. Every branch calls hideLoading after the message or the result,
 * so the view dismisses its loader once the callback ends. Messages go through the delegate, and
 * strings are read from the supplied Context.
 */
package app.cyrilix.de.cups.cp0004

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.CupInfo
import app.cyrilix.de.base.model.cups.TeamInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getCup
import app.cyrilix.de.base.network.services.getTeam
import app.cyrilix.de.base.presenters.BaseViewPresenter

class CP0004VP(private val context: Context, private val delegate: CP0004VPDelegate) : BaseViewPresenter(delegate) {

    fun getCup(cupId: Int) {

        Services.Cups().getCup(cupId) { response, error ->

            if (error != null ) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
                return@getCup
            }
            else if (response?.optBoolean("success")!!) {

                val cup = CupInfo(response.getJSONObject("data"))
                this.delegate.getCupSuccess(cup)
                this.delegate.hideLoading()
            }
            else {
                // Unlike the standings presenter, any unsuccessful reply here gets the generic
                // text, not the server's own message.
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            }
        }
    }

    fun getTeam(teamId: Int) {

        Services.Cups().getTeam(teamId) { response, error ->

            if (error != null ) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
                return@getTeam
            }
            else if (response?.optBoolean("success")!!) {

                val team = TeamInfo(response.getJSONObject("data"))
                this.delegate.getTeamSuccess(team)
                this.delegate.hideLoading()
            }
            else {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            }
        }
    }
}
