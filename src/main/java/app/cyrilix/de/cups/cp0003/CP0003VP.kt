/*
 * Loads one team by id and hands it to CP0003VPDelegate as an APITeamInfo built from the
 * response's data object.
 */
package app.cyrilix.de.cups.cp0003

import android.content.Context
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.APITeamInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getAPITeamData
import app.cyrilix.de.base.presenters.BaseViewPresenter

class CP0003VP(private val context: Context, private val delegate: CP0003VPDelegate) : BaseViewPresenter(delegate) {

    fun getAPITeam(teamId: Int) {
        // A transport error and an unsuccessful response both show the same generic error string,
        // without reading any error text from the response. Each branch then calls hideLoading,
        // which comes after getTeamSuccess on success.
        Services.Cups().getAPITeamData(teamId) { response, error ->
            if (error != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response!!.optBoolean("success")) {
                    val team = APITeamInfo(response.getJSONObject("data"))
                    delegate.getTeamSuccess(team)
                    delegate.hideLoading()
                } else {
                    delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                    delegate.hideLoading()
                }
            }
        }
    }
}
