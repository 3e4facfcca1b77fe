/*
 * Sends a feedback entry of a given type with its description and reports the result to the
 * delegate.
 */
package app.cyrilix.de.cyrilix

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.FeedbackType
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.feedBack
import app.cyrilix.de.base.presenters.BaseViewPresenter
import app.cyrilix.de.cyrilix.sp0041.SP0042FR

class SP0042VP(
    private val controller: SP0042FR,
    private val delegate: SP0042VPDelegate
) : BaseViewPresenter(delegate) {

    fun feedBack(feedbackType: FeedbackType, description: String) {
        Services.Authentication().feedBack(
            feedbackType,
            description
        ) { response, error ->
            if (error != null) {
                // On a transport error, loading is hidden before the generic retry message is
                // shown. The success path runs in the other order, calling feedbackSuccess before
                // hideLoading. Any other unsuccessful response goes to handleError.
                delegate.hideLoading()
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            } else {
                if (response?.optBoolean("success")!!) {
                    delegate.feedbackSuccess()
                    delegate.hideLoading()
                } else {
                    handleError(response)
                }
            }
        }
    }
}
