/*
 * Loads statistics for one event and turns them into a single list for display. getStatics parses
 * every object of the response's "data" array into APIEventStaticInfo, takes the first entry whose
 * period is "ALL" and appends each of its groups followed by that group's statistics items. The
 * delegate receives that list, an empty list, or an error message, and hideLoading is called after
 * every response.
 */
package app.cyrilix.de.cups.cp0002

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.APIEventStaticInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getAPIEventStatics
import app.cyrilix.de.base.presenters.BaseViewPresenter

class CP0002StaticsVP(private val controller: CP0002StaticsFR, private val delegate: CP0002StaticsVPDelegate) :
    BaseViewPresenter(delegate) {
    var lastPostDate: Double = 0.0
    var canLoadMoreFeeds: Boolean = true

    fun getStatics(eventId: Int) {
        Services.Cups().getAPIEventStatics(eventId) { json, error ->
            if (error != null) {
                val message = controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN)
                delegate.showMessage(message, "", MessageType.Error)
            } else {
                // A response without a true "success" flag reaches neither getEventStaticsSuccess
                // nor showMessage; only hideLoading runs.
                if (json!!.optBoolean("success")) {
                    val dataArray = json.getJSONArray("data")
                    val data = ArrayList<APIEventStaticInfo>()
                    for (x in 0 until dataArray.length()) {
                        val jsonObject = dataArray.getJSONObject(x)
                        data.add(APIEventStaticInfo(jsonObject))
                    }
                    // firstOrNull() gives null if no entry has period "ALL"; an empty list is sent
                    // then.
                    val allItem = data.firstOrNull { it.period == "ALL" }
                    // An "ALL" entry with no groups also produces an empty list.
                    if (allItem != null && allItem.groups.size > 0) {
                        // Flattened list: each group followed by its statistics items
                        val staticsList = mutableListOf<Any>()
                        // Example: groups G1 with items a, b and G2 with item c give [G1, a, b,
                        // G2, c].
                        for (item in allItem.groups) {
                            staticsList.add(item)
                            for (sub in item.statisticsItems) {
                                staticsList.add(sub)
                            }
                        }
                        delegate.getEventStaticsSuccess(staticsList)
                    } else {
                        delegate.getEventStaticsSuccess(arrayListOf())
                    }
                }
            }
            delegate.hideLoading()
        }
    }
}
