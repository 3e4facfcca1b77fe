/*
 * Fetches one event's lineups and reports the result to the fragment through the delegate. Each
 * callback first hides loading, then passes either the parsed lineups or null. A thrown error or a
 * response without a true success flag also makes the controller show an error message.
 */
package app.cyrilix.de.cups.cp0002

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.APILineupsInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getAPIEventLineups
import app.cyrilix.de.base.presenters.BaseViewPresenter

import org.json.JSONObject

class CP0002LineupsVP(private val controller: CP0002LineupsFR,
                      private val delegate: CP0002LineupsVPDelegate) :
    BaseViewPresenter(delegate) {

    /**
     * The fragment's refresh sets this back to 1.
     */
    var pageNumber = 1
    var canLoadMore = true

    fun fetchData(eventId: Int) {
        Services.Cups().getAPIEventLineups(eventId) { json: JSONObject?, e: Throwable? ->
            delegate.hideLoading()
            if (e != null) {
                // Passing null keeps the fragment's previous list in place.
                delegate.getEventLineupsSuccess(null)
                controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "",
                    MessageType.Error)
            } else {
                // The code expects the JSON to be present whenever no error was reported.
                val json = json!!
                // optBoolean gives false when "success" is missing, so such a response goes to the
                // error branch, and there getString throws if "errorMessage" is absent too.
                if (json.optBoolean("success")) {
                    val json = json.getJSONObject("data")
                    val lineups = APILineupsInfo(json)
                    delegate.getEventLineupsSuccess(lineups)
                } else {
                    delegate.getEventLineupsSuccess(null)
                    controller.showMessage(json.getString("errorMessage"), "", MessageType.Error)
                }
            }
        }
    }
}
