/*
 * Fetches the person info for an id and reports to MainActivityVPDelegate: a network error shows a
 * generic message, success passes data.personInfo on, and any other response goes to handleError.
 */
package app.cyrilix.de.cyrilix

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getPersonInfo
import app.cyrilix.de.base.presenters.BaseViewPresenter

class MainActivityVP(private val controller: MainActivity, private val delegate: MainActivityVPDelegate): BaseViewPresenter(delegate) {

    fun getPersonInfo(personId: Int) {
        Services.Authentication().getPersonInfo(personId) { response, error ->
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            } else if (response!!.optBoolean("success")) {
                // getJSONObject throws if data or personInfo is missing.
                val data = response.getJSONObject("data").getJSONObject("personInfo")
                delegate.getPersonInfoSuccess(data)
            } else {
                handleError(response)
            }
        }
    }
}
