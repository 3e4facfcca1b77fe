/*
 * Sends feedback through the authentication service and turns the callback into delegate calls,
 * while the fragment serves only to look up strings.
 */
package app.cyrilix.de.cyrilix

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.FeedbackType
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.feedBack
import app.cyrilix.de.base.presenters.BaseViewPresenter

import org.json.JSONObject

class SP0046VP(
    private val controller: SP0046FR,
    private val delegate: SP0046VPDelegate
) : BaseViewPresenter(delegate) {
    fun feedBack(
        feedbackType: FeedbackType,
        description: String
    ) {
        Services.Authentication().feedBack(
            feedbackType, description
        ) { jsonObject: JSONObject?, throwable: Throwable? ->
            when {
                // A transport error hides loading and shows a generic retry message with an empty
                // title.
                throwable != null -> {
                    delegate.hideLoading()
                    val message =
                        controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN)
                    delegate.showMessage(message, "", MessageType.Error)
                }

                // optBoolean yields false when the key is missing, so such responses fall through
                // to the base handleError.
                jsonObject!!.optBoolean("success") -> {
                    delegate.feedbackSuccess()
                    delegate.hideLoading()
                }

                else -> {
                    handleError(jsonObject)
                }
            }
        }
    }
}
