/*
 * Requests sports data over the network and reports the outcome to an OS0002VPDelegate. Both
 * methods share one callback pattern. A throwable shows a generic error and hides loading. A
 * response whose success flag is true is passed on and loading is hidden. Any other response goes
 * to handleError from BaseViewPresenter.
 */
package app.cyrilix.de.onstreet

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.addLinkedSports
import app.cyrilix.de.base.network.services.getSportsList
import app.cyrilix.de.base.presenters.BaseViewPresenter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class OS0002VP(private val controller: OS0002FR, private val delegate: OS0002VPDelegate) : BaseViewPresenter(delegate) {

    fun addPersonSports(sports: List<OSSportInfo>) {

        // Links the sports to the signed-in person, taken from Auth.personId, as a PLAYER.
        Services.OnStreet().addLinkedSports(Auth.personId, OSParticipantType.PLAYER, sports) { response, throwable ->
            if (throwable != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
                return@addLinkedSports
            }

            // optBoolean gives false when success is absent or not a boolean, so such a response
            // takes the handleError branch.
            if (response?.optBoolean("success")!!)
            {
                delegate.addSportsSuccess()
                delegate.hideLoading()

            } else {
                handleError(response)
            }
        }

    }

    fun getSports() {

        Services.System().getSportsList(1) { response, throwable ->
            if (throwable != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
                return@getSportsList
            }

            if (response?.optBoolean("success")!!)
            {
                // The anonymous TypeToken keeps the List<OSSportInfo> type that erasure would
                // drop, so Gson builds OSSportInfo elements.
                val listType = object : TypeToken<List<OSSportInfo>>() {}.type
                val sports = Gson().fromJson<List<OSSportInfo>>(response.getJSONArray("data").toString(), listType)

                delegate.getSportsSuccess(sports)
                delegate.hideLoading()

            } else {
                handleError(response)
            }
        }
    }
}
