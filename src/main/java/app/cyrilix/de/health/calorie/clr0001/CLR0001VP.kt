/*
 * Connects the calorie screen to the calorie service: it fetches today's physical info and adds or
 * updates it from the form. Each callback first hides loading through the delegate. A transport
 * error shows a generic retry message, and otherwise the code branches on the response's success
 * flag. A fetched record is parsed with Gson, cached in Auth.physicalInfo and handed to the
 * delegate, while an unsuccessful reply is reported as null info.
 */
package app.cyrilix.de.health.calorie.clr0001

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.model.health.CaloriePhysicalLogInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.addPhysicalInfo
import app.cyrilix.de.base.network.services.getPhysicalInfo
import app.cyrilix.de.base.network.services.updatePhysicalInfo
import app.cyrilix.de.base.presenters.BaseViewPresenter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The controller fragment is used here only to resolve string resources.
 */
class CLR0001VP (private val controller: CLR0001FR, private val delegate: CLR0001VPDelegate) : BaseViewPresenter(delegate) {
    fun getPhysicalInfo(forDate: String) {
        Services.Calorie().getPhysicalInfo(forDate) { response, error ->
            delegate.hideLoading()
            if (error != null) {
                val errMessage = controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN)
                delegate.showMessage(errMessage, "")
                return@getPhysicalInfo
            }
            // Once error is null the response is asserted non-null; a missing "success" key reads
            // as false through optBoolean.
            if (response!!.optBoolean("success")) {
                val data = response.getJSONObject("data")
                // The TypeToken supplies the target type for Gson to parse the "data" object into
                // CaloriePhysicalLogInfo.
                val type = object : TypeToken<CaloriePhysicalLogInfo?>() {}.type
                Auth.physicalInfo = Gson().fromJson<CaloriePhysicalLogInfo>(data.toString(), type)
                delegate.presenterGetCInfoSuccess(Auth.physicalInfo)
            } else {
                // A failed fetch reaches the fragment as "no info", which presets AR5 and treats
                // the form as new.
                delegate.presenterGetCInfoSuccess(null)
            }
        }
    }
    fun submitForm(
        height: Double,
        heightUnit: String,
        weight: Double,
        weightUnit: String,
        bulk: Short,
        activityRate: String,
        targetWeight: Int,
        isUpdate: Boolean
    ) {
        // isUpdate chooses updatePhysicalInfo or addPhysicalInfo; both take the same arguments and
        // handle the reply the same way.
        if(isUpdate){
            Services.Calorie().updatePhysicalInfo(
                height,
                heightUnit,
                weight,
                weightUnit,
                bulk,
                activityRate,
                targetWeight
            ) { response, error ->
                delegate.hideLoading()
                if (error != null) {
                    delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "")
                    return@updatePhysicalInfo
                }
                if (response!!.optBoolean("success")) {
                    delegate.presenterFormSubmitSuccess()
                } else {
                    // A rejected submit also reports null info, resetting the fragment's update
                    // flag to false and its activity selector to AR5, before handleError processes
                    // the response.
                    delegate.presenterGetCInfoSuccess(null)
                    handleError(response)
                }
            }
        }else{
            Services.Calorie().addPhysicalInfo(
                height,
                heightUnit,
                weight,
                weightUnit,
                bulk,
                activityRate,
                targetWeight
            ) { response, error ->
                delegate.hideLoading()
                if (error != null) {
                    delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "")
                    return@addPhysicalInfo
                }
                if (response!!.optBoolean("success")) {
                    delegate.presenterFormSubmitSuccess()
                } else {
                    delegate.presenterGetCInfoSuccess(null)
                    handleError(response)
                }
            }
        }

    }
}
