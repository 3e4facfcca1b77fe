/*
 * Sends the chosen image name to the server and tells the delegate when the server reports
 * success. Loading is cleared through the delegate before any branch runs.
 */
package app.cyrilix.de.authentication

import app.cyrilix.de.R
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.updatePersonImageName
import app.cyrilix.de.base.presenters.BaseViewPresenter
import org.json.JSONException

class AU0006VP(private val controller: AU0006FR, private val delegate: AU0006VPDelegate) : BaseViewPresenter(delegate) {
    @Throws(JSONException::class)
    fun submitForm(image: String) {
        Services.Authentication().updatePersonImageName(
                image
        ) { response, error ->

            delegate.hideLoading()
            if (error != null) {
                // Transport errors are shown through the controller with no message type given,
                // while every other result goes through the delegate or handleError.
                controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "")
            } else {
                if (response?.optBoolean("success")!!) {
                    val dataResult = response.optJSONObject("data")
                    delegate.presenterSubmitSuccess()
                } else {
                    handleError(response)
                }
            }
        }
    }
}
