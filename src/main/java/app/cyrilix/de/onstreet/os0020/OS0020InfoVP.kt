/*
 * Fetches one sport's details by id from the System service and passes them to the view through
 * OS0020InfoVPDelegate. The callback checks for a transport error first, then for a true "success"
 * flag, and sends any other response to the base presenter's handleError. On success the "data"
 * object is parsed with Gson into OSSportInfo and handed to getSportSuccess before the loader is
 * hidden.
 */
package app.cyrilix.de.onstreet.os0020

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getSport
import app.cyrilix.de.base.presenters.BaseViewPresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class OS0020InfoVP(private val context: Context, private val delegate: OS0020InfoVPDelegate) :
    BaseViewPresenter(delegate) {
    fun getSport(sportId: Int) {
        Services.System().getSport(sportId) { response, error ->
            when {
                error != null -> {
                    delegate.showMessage(
                        context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                        "",
                        MessageType.Error
                    )
                }
                // optBoolean gives false when "success" is missing or not a boolean, so such
                // responses fall through to handleError; the !! throws only if both response and
                // error are null.
                response?.optBoolean("success")!! -> {
                    val sport = Gson().fromJson<OSSportInfo>(
                        response.getJSONObject("data").toString(),
                        object : TypeToken<OSSportInfo>() {}.type
                    )
                    delegate.getSportSuccess(sport)
                    delegate.hideLoading()
                }
                else -> {
                    handleError(response)
                }
            }
        }
    }
}
