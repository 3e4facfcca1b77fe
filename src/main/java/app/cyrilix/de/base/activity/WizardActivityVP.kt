/*
 * Sends the wizard's server requests and turns their results into delegate calls. Each create
 * method passes the collected JSON params to an OnStreet service, and uploadImage sends a file to
 * the file server. Both success and transport-error paths end by hiding loading, but this class
 * never shows it.
 */
package app.cyrilix.de.base.activity

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.SPLFileInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.newCup
import app.cyrilix.de.base.network.services.newMatch
import app.cyrilix.de.base.network.services.newTeam
import app.cyrilix.de.base.network.services.uploadFile
import app.cyrilix.de.base.network.services.UploadFileDelegate
import app.cyrilix.de.base.presenters.BaseViewPresenter

import org.json.JSONObject

/**
 * context is used only to resolve the generic error text. All outcomes go to the delegate, which
 * the base presenter also holds.
 */
class WizardActivityVP(private val context: Context, private val delegate: WizardActivityVPDelegate) : BaseViewPresenter(delegate) {

    fun createNewMatch(params: JSONObject) {
        // The callback gets either a transport error or a JSON response. A response whose
        // "success" is not true goes to the base presenter's handleError instead of the delegate;
        // optBoolean returns false when the key is absent.
        Services.OnStreet().newMatch(params) { response, error ->
            if (error != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else if (response?.optBoolean("success")!!) {
                delegate.newMatchSuccess()
                delegate.hideLoading()
            } else {
                handleError(response)
            }
        }

    }

    fun createNewTeam(params: JSONObject) {
        // Same three-way outcome as createNewMatch, ending in newTeamSuccess.
        Services.OnStreet().newTeam(params) { response, error ->
            if (error != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else if (response?.optBoolean("success")!!) {
                delegate.newTeamSuccess()
                delegate.hideLoading()
            } else {
                handleError(response)
            }
        }
    }

    fun createNewCup(params: JSONObject) {
        // Same three-way outcome as createNewMatch, ending in newCupSuccess.
        Services.OnStreet().newCup(params) { response, error ->
            if (error != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else if (response?.optBoolean("success")!!) {
                delegate.newCupSuccess()
                delegate.hideLoading()
            } else {
                handleError(response)
            }
        }
    }

    fun uploadImage(imageFile: SPLFileInfo, metaData: String) {

        Services.FileServerHelper().uploadFile(imageFile, object : UploadFileDelegate {

            override fun onSuccess(fileName: String, fileData: JSONObject) {
                delegate.hideLoading()
                // The server's returned file JSON gains a "meta" entry holding metaData, replacing
                // any existing "meta" key, so the delegate receives both in one object.
                fileData.put("meta", metaData)
                delegate.uploadImageSuccess(fileName, fileData)
            }

            override fun onError(errorMsg: String) {
                // Shows the uploader's own message rather than the generic string used by the
                // create methods.
                delegate.showMessage(errorMsg, "", MessageType.Error)
                delegate.hideLoading()
            }

        })
    }


}
