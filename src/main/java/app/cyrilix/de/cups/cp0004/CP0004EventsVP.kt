/*
 * Requests one page of season events from the cups service and turns the JSON reply into
 * APIEventInfo objects. The fragment drives paging by setting pageNumber, and the fragment's
 * delegate stores the next-page flag in canLoadMoreFeeds. Every reply first hides loading, then
 * either hands the parsed page to the delegate or shows an error and steps pageNumber back.
 */
package app.cyrilix.de.cups.cp0004

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.APIEventInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getAPISeasonsEvents
import app.cyrilix.de.base.presenters.BaseViewPresenter

import org.json.JSONObject

class CP0004EventsVP(
    private val controller: CP0004EventsFR,
    private val delegate: CP0004EventsVPDelegate
) : BaseViewPresenter(delegate) {
    var canLoadMoreFeeds = false
    var pageNumber = 0

    fun getSeasonsEvents(seasonsId: Int, uniqueTournamentId: Int) {
        Services.Cups().getAPISeasonsEvents(
            seasonsId,
            uniqueTournamentId,
            pageNumber
        ) { response: JSONObject?, error: Throwable? ->
            delegate.hideLoading()
            if (error != null) {
                // Undoes the advance made by scrollEnd, so the next scroll asks for the same page
                // again; a failed page 2 leaves pageNumber at 1, and page 0 stays 0.
                if (pageNumber > 0) pageNumber--
                controller.showMessage(
                    controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                    "",
                    MessageType.Error
                )
            } else {
                // optBoolean gives false when the key is missing, which sends the reply to the
                // error-message branch.
                if (response!!.optBoolean("success")) {
                    val data = response.getJSONObject("data")
                    val arr = data.getJSONArray("events")
                    val list = ArrayList<APIEventInfo>()
                    for (i in 0 until arr.length()) {
                        val obj = arr.getJSONObject(i)
                        // Inserting at index 0 reverses the array order, so events [A, B, C] reach
                        // the list as [C, B, A].
                        list.add(0, APIEventInfo(obj))
                    }
                    // Stored by the fragment in canLoadMoreFeeds to allow or stop further loading
                    // at the end of the list.
                    val hasNextPage = data.getBoolean("hasNextPage")
                    delegate.getEventsSuccess(list, hasNextPage)
                } else {
                    if (pageNumber > 0) pageNumber--
                    val errorMessage = response.getString("errorMessage")
                    controller.showMessage(errorMessage, "", MessageType.Error)
                }
            }
        }
    }
}
