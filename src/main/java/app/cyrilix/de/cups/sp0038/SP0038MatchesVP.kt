/*
 * Fetches one page of a cup's matches, parses each entry into MatchInfo and passes the page to the
 * delegate. It also tracks the page to request and whether more pages are worth asking for. Every
 * branch ends with delegate.hideLoading.
 */
package app.cyrilix.de.cups.sp0038

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getCupMatches
import app.cyrilix.de.base.presenters.BaseViewPresenter
import org.json.JSONArray
import org.json.JSONObject

class SP0038MatchesVP(private val controller: SP0038MatchesFR, private val delegate: SP0038MatchesVPDelegate):
    BaseViewPresenter(delegate) {

    /**
     * The fragment raises this on scroll end and resets it on refresh. canLoadMoreFeeds turns
     * false after an empty page.
     */
    var pageNumber = 1
    var canLoadMoreFeeds = true

    fun getMatches(cupId: Int) {
        Services.Cups().getCupMatches(cupId, pageNumber) { response, throwable ->
            if (throwable != null) {
                // Steps the page back so the next scroll end asks for the same page again, and
                // never goes below 1. For example, a failed request for page 3 leaves 2, and the
                // next scroll end asks for 3 again.
                if (pageNumber > 1) pageNumber--
                if (controller.isAdded) controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                val success: Boolean = response?.optBoolean("success")!!
                if (success) {
                    val mData: JSONArray? = response.getJSONArray("data")
                    val list: MutableList<MatchInfo?> = ArrayList()
                    for (i in 0 until mData!!.length()) {
                        val mJSON: JSONObject = mData.getJSONObject(i)
                        val matchInfo = MatchInfo(mJSON)
                        list.add(matchInfo)
                    }
                    // An empty data array stops further page loads, and a non-empty one keeps them
                    // enabled.
                    canLoadMoreFeeds = mData.length() > 0
                    delegate.getMatchesSuccess(list as List<MatchInfo>)
                    delegate.hideLoading()
                } else {
                    if (pageNumber > 1) pageNumber--
                    controller.showMessage(response?.getString("errorMessage")!!, "", MessageType.Error)
                    delegate.hideLoading()
                }
            }
        }
    }
}
