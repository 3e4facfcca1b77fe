/*
 * Presenter for a registration step. It flattens the form values and an optional geocoded Address
 * into one full-registration request, and it can load the signed-in person's profile. Results go
 * back through AU0007VPDelegate. Both calls branch the same way: a transport error shows a generic
 * message, a response whose "success" is true calls the delegate's success method, and any other
 * response goes to handleError from BaseViewPresenter.
 */
package app.cyrilix.de.authentication

import android.location.Address
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getPersonInfo
import app.cyrilix.de.base.network.services.registerWizardFull
import app.cyrilix.de.base.presenters.BaseViewPresenter
import org.json.JSONObject

/**
 * The controller is used only to resolve string resources, and the delegate receives every
 * outcome.
 */
class AU0007VP(private val controller: AU0007FR, private val delegate: AU0007VPDelegate) : BaseViewPresenter(delegate) {

    fun submitRegistration(firstName: String, lastName: String, linkName: String, year: String, month: String, day: String, baseGroupId: Int, baseGroupParentId: Int, lat: Double, lng: Double, address: Address?, gender: Int){

        // Each location field becomes "" when address is null or when the field itself is null, so
        // the request always gets strings. With no address, all nine location strings are empty
        // while lat and lng are still sent.
        val country = address?.countryName ?: ""
        val adminArea = address?.adminArea ?: ""
        val locality = address?.locality ?: ""
        val thoroughfare = address?.thoroughfare ?: ""
        val featureName = address?.featureName ?: ""
        val postalCode = address?.postalCode ?: ""
        val countryCode = address?.countryCode ?: ""
        val addressLine = address?.getAddressLine(0) ?: ""
        // The description is the Address's toString output, and only the first address line is
        // sent as addressLine.
        val addressDescription = address?.toString() ?: ""

        // The argument order differs from this method's parameters: gender comes before lat and
        // lng, and addressDescription comes before addressLine.
        Services.Authentication().registerWizardFull(firstName, lastName, linkName, year, month, day, baseGroupId, baseGroupParentId, gender, lat, lng, country, adminArea, locality, thoroughfare, featureName, postalCode, countryCode, addressDescription, addressLine) { success: JSONObject?, error: Throwable? ->
            delegate.hideLoading()
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            } else if (success!!.optBoolean("success")) {
                delegate.presenterRegistrationSuccess()
            } else {
                handleError(success)
            }
        }
    }

    fun getPersonInfo(){
        Services.Authentication().getPersonInfo(Auth.personId) { json: JSONObject?, error: Throwable? ->
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            } else if (json!!.optBoolean("success")) {
                // Unlike optBoolean, getJSONObject throws JSONException if "data" or "personInfo"
                // is missing.
                val dataObject: JSONObject = json.getJSONObject("data")
                val personInfoObject: JSONObject = dataObject.getJSONObject("personInfo")
                // Auth is updated before the delegate is told, so the success handler already
                // reads the new profile.
                Auth.updateUserInfo(personInfoObject)
                delegate.presenterGetProfileDataSuccess()
            } else {
                handleError(json)
            }

        }
    }
}
