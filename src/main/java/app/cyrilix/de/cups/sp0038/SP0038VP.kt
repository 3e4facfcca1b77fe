/*
 * Loads a single cup or a single team by id and reports the parsed model to the delegate. Both
 * calls follow one pattern: a network error or unsuccessful response shows a generic retry
 * message, and success wraps the data object in CupInfo or TeamInfo. Every branch hides loading.
 * The two calls share only the context and delegate.
 */
package app.cyrilix.de.cups.sp0038

import android.content.Context
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.CupInfo
import app.cyrilix.de.base.model.cups.TeamInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getCup
import app.cyrilix.de.base.network.services.getTeam
import app.cyrilix.de.base.presenters.BaseViewPresenter

class SP0038VP(private val context: Context, private val delegate: SP0038VPDelegate) : BaseViewPresenter(delegate) {

    /**
     * The result reaches the caller only through the delegate, from the branches that run when the
     * service invokes the callback.
     */
    fun getCup(cupId: Int) {
        Services.Cups().getCup(cupId) { response, error ->
            when {
                error != null -> {
                    // The message text comes from the Context given at construction, not from the
                    // delegate.
                    delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                    delegate.hideLoading()
                }
                // A response with "success" false falls to the else branch, which shows the
                // generic error and hides loading.
                response!!.optBoolean("success")!! -> {
                    val cupObject = response.getJSONObject("data")
                    val cup = CupInfo(cupObject)
                    delegate.getCupSuccess(cup)
                    delegate.hideLoading()
                }
                else -> {
                    delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                    delegate.hideLoading()
                }
            }
        }
    }

    /**
     * Works like getCup, except that the data object is parsed as TeamInfo and passed to
     * getTeamSuccess.
     */
    fun getTeam(teamId: Int) {
        Services.Cups().getTeam(teamId) { response, error ->
           when {
                error != null -> {
                    delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                    delegate.hideLoading()
                }
                response!!.optBoolean("success")!! -> {
                    val teamObject = response.getJSONObject("data")
                    val team = TeamInfo(teamObject)
                    delegate.getTeamSuccess(team)
                    delegate.hideLoading()
                }
                else -> {
                    // Both failure kinds use the same generic text, so any error text from the
                    // server is not shown here.
                    delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                    delegate.hideLoading()
                }
            }
        }
    }

}
