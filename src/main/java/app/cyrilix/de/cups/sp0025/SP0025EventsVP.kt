/*
 * Loads a match's events from the cups service and turns the response's data array into
 * MatchEventInfo objects. Request errors and unsuccessful responses become error messages on the
 * fragment, while parsed lists go to the delegate; the fragment reads and writes pageNumber and
 * canLoadMore.
 */
package app.cyrilix.de.cups.sp0025

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.MatchEventInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getMatchEvents
import app.cyrilix.de.base.presenters.BaseViewPresenter

class SP0025EventsVP(private val controller: SP0025EventsFR, private val delegate: SP0025EventsVPDelegate) : BaseViewPresenter(delegate) {

    var pageNumber = 1
    var canLoadMore = true

    fun fetchData(cupId: Int, matchId: Int) {
        Services.Cups().getMatchEvents(cupId, matchId) { json, error ->
            delegate.hideLoading()
            // hideLoading has already run, so the view is idle whichever branch follows; a
            // transport error shows a generic retry message.
            if (error != null) {
                controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            } else {
                when (json?.optBoolean("success")!!) {
                    true -> {
                        val data = json.getJSONArray("data").let { jsonArray ->
                            mutableListOf<Any>().apply {
                                for (i in 0 until jsonArray.length()) {
                                    add(MatchEventInfo(jsonArray.getJSONObject(i)))
                                }
                            }
                        }
                        // Set after every successful response, which stops the fragment's
                        // scroll-end loading; nothing here sets it back to true.
                        canLoadMore = false
                        delegate.getMatchEventsSuccess(data)
                    } else -> {
                    controller.showMessage(json.getString("errorMessage"), "", MessageType.Error)
                }
                }
            }
        }
    }

}
