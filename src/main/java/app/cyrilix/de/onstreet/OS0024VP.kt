/*
 * Sends a match result with both scores through the on-street service and turns the reply into
 * delegate calls. An error shows a generic message and hides loading; a true success flag notifies
 * the delegate, and a false one goes to the base presenter's handleError.
 */
package app.cyrilix.de.onstreet

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.setMatchResult
import app.cyrilix.de.base.presenters.BaseViewPresenter

class OS0024VP(private val context: Context, private val delegate: OS0024VPDelegate) : BaseViewPresenter(delegate) {

    fun setMatchResult(matchId: Int, result: Int, aPoint: Double, bPoint: Double) {
        Services.OnStreet().setMatchResult(matchId, result, aPoint, bPoint) { obj, e ->
            if (e != null) {
                delegate.showMessage(
                    context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                    "",
                    MessageType.Error
                )
                delegate.hideLoading()
            } else {
                // A missing success field reads as false through optBoolean, so it takes the
                // handleError path.
                val success = obj!!.optBoolean("success")
                if (success) {
                    delegate.onSetMatchResultSuccess()
                    delegate.hideLoading()
                } else {
                    handleError(obj)
                }
            }
        }
    }
}
