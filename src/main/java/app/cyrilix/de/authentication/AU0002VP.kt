/*
 * Sends the login request through Services.Authentication().login and routes the reply. A reply
 * that arrives after the fragment has left its activity is dropped. A transport error hides
 * loading and shows a generic error. A true "success" flag calls delegate.submitFormSuccess, and
 * anything else goes to handleError.
 */
package app.cyrilix.de.authentication

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.login
import app.cyrilix.de.base.presenters.BaseViewPresenter

class AU0002VP(private val controller: AU0002FR, delegate: AU0002VPDelegate) : BaseViewPresenter(delegate) {

    val delegate: AU0002VPDelegate

    init {
        this.delegate = delegate
    }

    fun submitForm(mobileNumber: String) {
        Services.Authentication().login(mobileNumber) { obj, e ->
            if (!controller.isAdded) return@login
            if (e != null) {
                controller.hideLoading()

                controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            } else {
                // optBoolean gives false when "success" is missing, so such replies also go to
                // handleError.
                if (obj?.optBoolean("success")!!) {
                    delegate.submitFormSuccess()
                } else {
                    handleError(obj)
                }
            }
        }
    }
}
