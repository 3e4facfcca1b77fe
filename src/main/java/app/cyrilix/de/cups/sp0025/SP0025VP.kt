/*
 * Loads a single cup match and reports it to the delegate. On every outcome, hideLoading is called
 * after the result or message. A failed request and a response without success both show the same
 * generic error text.
 */
package app.cyrilix.de.cups.sp0025

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getMatch
import app.cyrilix.de.base.presenters.BaseViewPresenter

class SP0025VP(private val context: Context, private val delegate: SP0025VPDelegate): BaseViewPresenter(delegate) {

    fun getMatch(cupId: Int, matchId: Int) {
        Services.Cups().getMatch(cupId = cupId, matchId = matchId) { response, error ->
            if (error != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                // optBoolean gives false when the key is missing, so a response without the flag
                // is treated as a failure.
                if (response!!.optBoolean("success")) {
                    val data = response.getJSONObject("data")
                    val match = MatchInfo(data)
                    delegate.getMatchSuccess(match)
                    delegate.hideLoading()
                } else {
                    delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                    delegate.hideLoading()
                }
            }
        }
    }

}
