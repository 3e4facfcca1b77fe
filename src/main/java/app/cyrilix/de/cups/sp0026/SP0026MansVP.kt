/*
 * Loads one page of a team's current members per call and passes the parsed list to the delegate.
 * pageNumber and canLoadMoreFeeds are shared with the fragment. The fragment sets pageNumber
 * before each getMans call and reads canLoadMoreFeeds to decide whether to request another page.
 */
package app.cyrilix.de.cups.sp0026

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.ManInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getTeamCurrentMans
import app.cyrilix.de.base.presenters.BaseViewPresenter

class SP0026MansVP(private val controller: SP0026MansFR, private val delegate: SP0026MansVPDelegate) : BaseViewPresenter(delegate) {

    var pageNumber = 1
    var canLoadMoreFeeds = true

    fun getMans(teamId: Int) {
        Services.Cups().getTeamCurrentMans(teamId, pageNumber) { response, error ->
            delegate.hideLoading()
            if (error != null) {
                // Rolls the page back so the next scroll retries it. For example, if page 3 fails,
                // pageNumber becomes 2, and fetchMans raises it to 3 again. It never drops below
                // 1.
                if (pageNumber > 1) pageNumber--
                controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            } else {
                if (response!!.optBoolean("success")) {
                    val mansArray = response.getJSONArray("data")
                    // An empty page means there are no more members.
                    canLoadMoreFeeds = mansArray.length() > 0
                    val mans: MutableList<ManInfo> = ArrayList()

                    for (index in 0 until mansArray.length()) {
                        val man = mansArray.getJSONObject(index)
                        val manInfo = ManInfo(man)
                        mans.add(manInfo)
                    }

                    delegate.getMansSuccess(mans)
                } else  {
                    // Same rollback as the transport-error case, for a reply the server marked
                    // unsuccessful.
                    if (pageNumber > 1) pageNumber--
                    controller.showMessage(response.getString("errorMessage"), "", MessageType.Error)
                }
            }
        }
    }
}
