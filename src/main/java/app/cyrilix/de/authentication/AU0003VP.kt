/*
 * Wraps the two network calls of the activation-code step and turns each reply into a fragment
 * message or a delegate callback. Both calls read the phone number from controller.mobileNumber,
 * so the fragment must have it set before either runs. Each reply first clears the loading
 * indicator, then branches on a transport error, the "success" flag, or a failed reply. A
 * successful activation also replaces the shared Auth.personInfo before the delegate is told.
 */
package app.cyrilix.de.authentication

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.loginActivation
import app.cyrilix.de.base.network.services.resendActivationCode
import app.cyrilix.de.base.presenters.BaseViewPresenter

class AU0003VP(private val controller: AU0003FR, private val delegate: AU0003VPDelegate) : BaseViewPresenter(delegate) {
    fun submitForm(requestCode: String) {
        Services.Authentication().loginActivation(
                controller.mobileNumber!!,
                requestCode) { response, error ->

            controller.hideLoading()
            // The generic error is shown only while the fragment is still added, but hideLoading
            // above runs either way.
            if (error != null) {
                if (controller.isAdded) controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", messageType = MessageType.Error)
            } else {
                // optBoolean gives false when "success" is absent, so a reply without the flag
                // goes to handleError.
                if (response?.optBoolean("success")!!) {
                    val dataResult = response.optJSONObject("data")
                    val authToken = dataResult.optString("authToken")
                    val personInfo = dataResult.optJSONObject("personInfo")
                    // The token is put into personInfo before that object is stored in
                    // Auth.personInfo, so the stored profile also carries the token.
                    personInfo.put("authToken", authToken)
                    // optInt gives 0 when RegisterWizardState is missing, and the delegate gets 0
                    // as the step.
                    val registerWizardStep = personInfo.optInt("RegisterWizardState")
                    Auth.personInfo = personInfo
                    delegate.presenterSubmitSuccess(registerWizardStep)
                } else {
                    if (controller.isAdded) handleError(response)
                }
            }
        }
    }

    fun resendRequestCode() {
        Services.Authentication().resendActivationCode(
                controller.mobileNumber!!) { response, error ->
            if (!controller.isAdded) return@resendActivationCode
            // Unlike submitForm, this callback returns before hideLoading once the fragment is
            // detached.
            controller.hideLoading()
            if (error != null) {
                controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "")
            } else {
                if (response?.optBoolean("success")!!) {
                    delegate.presenterRequestCodeResentSuccess()
                } else {
                    // On a failed reply the server's own errorMessage and errorTitle are shown,
                    // not handleError.
                    controller.showMessage(response.optString("errorMessage"), response.optString("errorTitle"), messageType = MessageType.Error)
                }
            }
        }
    }
}
