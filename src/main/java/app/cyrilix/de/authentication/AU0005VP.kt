/*
 * Sends the personal details of a registration step and checks whether a link name is already
 * taken. Both calls clear the loading indicator first. A transport error shows a generic message,
 * and a failed reply goes to the inherited handleError. Only a successful reply reaches the
 * delegate.
 */
package app.cyrilix.de.authentication

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.isLinkNameExist
import app.cyrilix.de.base.network.services.step2UpdatePersonInfo
import app.cyrilix.de.base.presenters.BaseViewPresenter
import org.json.JSONException

class AU0005VP(private val controller: AU0005FR, private val delegate: AU0005VPDelegate) : BaseViewPresenter(delegate) {
    @Throws(JSONException::class)
    fun submitForm(firstName: String, lastName: String, linkName: String, year: String, month: String, day: String, gender: Int) {
        Services.Authentication().step2UpdatePersonInfo(
                firstName, lastName, linkName, year, month, day, gender
        ) { response, error ->

            delegate.hideLoading()
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", messageType = MessageType.Error)
            } else {
                // optBoolean gives false when "success" is absent, so such a reply counts as
                // failed.
                if (response?.optBoolean("success")!!) {
                    delegate.presenterSubmitSuccess()
                } else {
                    handleError(response)
                }
            }
        }
    }

    fun isLinkNameExist(linkName: String) {
        Services.Authentication().isLinkNameExist(
                linkName
        ) { response, error ->

            delegate.hideLoading()
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", messageType = MessageType.Error)
            } else {
                if (response?.optBoolean("success")!!) {
                    // getJSONObject throws a JSONException when "data" is missing, unlike
                    // optJSONObject, while a missing "Exist" reads as false.
                    delegate.isLinkNameExistChecked(response.getJSONObject("data").optBoolean("Exist"))
                } else {
                    handleError(response)
                }
            }
        }
    }
}
