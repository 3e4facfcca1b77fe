/*
 * Sends the chosen sports to the on-street registerPerson service and turns the callback into
 * delegate calls. A transport error produces a generic message, a true success flag reports
 * success, and anything else goes to handleError.
 */
package app.cyrilix.de.onstreet

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.registerPerson
import app.cyrilix.de.base.presenters.BaseViewPresenter

class OS0001VP(private val controller: OS0001FR, private val delegate: OS0001VPDelegate) : BaseViewPresenter(delegate) {



    fun addPersonSports(sports: List<OSSportInfo>){
        Services.OnStreet().registerPerson(sports) { response, error ->
            if(error != null){
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
                return@registerPerson
            }
            // optBoolean yields false when the key is missing or is not a boolean, so such
            // responses take the handleError path.
            val success = response!!.optBoolean("success")
            if(success){
                delegate.addSportsSuccess()
                delegate.hideLoading()
            }else{
                handleError(response)
            }
        }
    }
}
