/*
 * Loads the details of one event and hands them to the delegate as an APIEventInfo built from the
 * response's "data" object. A transport error shows a localized error message through the
 * delegate, while a response whose "success" flag is not true delivers nothing.
 */
package app.cyrilix.de.cups.cp0002

import android.content.Context
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.APIEventInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getAPIEventData
import app.cyrilix.de.base.presenters.BaseViewPresenter

class CP0002VP(
    private val context: Context, private val delegate: CP0002VPDelegate
) : BaseViewPresenter(delegate) {

    fun getEvent(eventId: Int) {
        Services.Cups().getAPIEventData(eventId) { json, error ->
            if (error != null) {
                val message = context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN)
                delegate.showMessage(message, "", MessageType.Error)
            } else {
                if (json!!.optBoolean("success")) {
                    val jsonObject = json.getJSONObject("data")
                    val model = APIEventInfo(jsonObject)
                    delegate.getEventSuccess(model)
                }
            }
            // Runs after every callback, whether it carried an error or not.
            delegate.hideLoading()
        }
    }
}
