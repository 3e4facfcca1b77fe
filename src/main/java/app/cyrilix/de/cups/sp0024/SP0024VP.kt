/*
 * Fetches one stadium by id through the cups service and reports the result to a SP0024VPDelegate.
 * On success the delegate gets a parsed StadiumInfo; otherwise it gets the generic error text.
 * hideLoading is called after the data or the message.
 */
package app.cyrilix.de.cups.sp0024

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.StadiumInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getStadium
import app.cyrilix.de.base.presenters.BaseViewPresenter

import org.json.JSONObject

class SP0024VP(private val context: Context, private val delegate: SP0024VPDelegate) : BaseViewPresenter(delegate) {
    fun getStadium(stadiumId: Int) {
        Services.Cups().getStadium(stadiumId) { response: JSONObject?, error: Throwable? ->
            if (error != null) {
                // A transport error shows the generic error text, and the message is sent before
                // loading is hidden.
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
                return@getStadium
            }

            // optBoolean gives false when "success" is absent, so that response takes the error
            // branch.
            val jsonObject = response!!.optBoolean("success")
            // Only a successful response reaches the delegate. Otherwise an error message is shown
            // and loading is hidden.
            if (jsonObject) {
                val data = response.getJSONObject("data")
                val item = StadiumInfo(data)
                // The stadium is delivered before hideLoading, so the delegate already has its
                // data when loading ends.
                delegate.getStadiumSuccess(item)
                delegate.hideLoading()
            } else {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            }
        }
    }
}
