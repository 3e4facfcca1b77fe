/*
 * Presenter that runs the three account requests for the screen and turns each reply into delegate
 * calls. Every method passes a callback that receives a JSON reply or a throwable. A throwable
 * hides loading and shows a generic error. A reply with success true hides loading and fires the
 * matching success callback, and any other reply goes to the inherited handleError.
 */
package app.cyrilix.de.authentication

import android.content.Context

import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.deactivateAccount
import app.cyrilix.de.base.network.services.deleteAccount
import app.cyrilix.de.base.network.services.sendVerificationCode
import app.cyrilix.de.base.presenters.BaseViewPresenter

import org.json.JSONObject

class AU0046VP(private val context: Context, private val delegate: AU0046VPDelegate) : BaseViewPresenter(delegate) {

    fun sendVerificationCode(codeType: Int) {
        // codeType is passed through unchanged, so the service gets the same value that chose the
        // screen's texts.
        Services.Authentication().sendVerificationCode(codeType) { d: JSONObject?, t: Throwable? ->
            if (t != null) {
                delegate.hideLoading()
                delegate.showMessage(context.getString(app.cyrilix.de.R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            } else {
                // A false success hands the whole reply to handleError; loading is not hidden in
                // this method on that path.
                if (d?.getBoolean("success")!!) {
                    delegate.hideLoading()
                    delegate.sendVcSuccess()
                } else {
                    handleError(d)
                }
            }
        }
    }

    fun deactivateAccount(comment: String, code: Int) {
        // The comment is sent as typed, empty or not, along with the code.
        Services.Authentication().deactivateAccount(comment, code) { d: JSONObject?, t: Throwable? ->
            if (t != null) {
                delegate.hideLoading()
                delegate.showMessage(context.getString(app.cyrilix.de.R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            } else {
                if (d?.getBoolean("success")!!) {
                    delegate.hideLoading()
                    delegate.deactivateAccountSuccess()
                } else {
                    handleError(d)
                }
            }
        }
    }

    fun deleteAccount(comment: String, code: Int) {
        Services.Authentication().deleteAccount(comment, code) { d: JSONObject?, t: Throwable? ->
            if (t != null) {
                delegate.hideLoading()
                delegate.showMessage(context.getString(app.cyrilix.de.R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            } else {
                if (d?.getBoolean("success")!!) {
                    delegate.hideLoading()
                    delegate.deleteAccountSuccess()
                } else {
                    handleError(d)
                }
            }
        }
    }

}
