/*
 * Sends the chosen sports to be linked to the signed-in person as a player and reports the outcome
 * to the delegate.
 */
package app.cyrilix.de.cyrilix

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.addLinkedSports
import app.cyrilix.de.base.presenters.BaseViewPresenter

class SP0023VP(
    private val controller: SP0023FR,
    private val delegate: SP0023VPDelegate
) : BaseViewPresenter(delegate) {

    /**
     * A transport error shows a generic retry message and hides loading. A response whose success
     * flag is true calls addSportsSuccess and then hideLoading. Any other response goes to the
     * inherited handleError.
     */
    fun addPersonSports(sports: List<OSSportInfo>) {
        Services.OnStreet().addLinkedSports(
            Auth.personId,
            OSParticipantType.PLAYER,
            sports
        ) { response, error ->
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response?.optBoolean("success")!!) {
                    delegate.addSportsSuccess()
                    delegate.hideLoading()
                } else {
                    handleError(response)
                }
            }
        }
    }
}
