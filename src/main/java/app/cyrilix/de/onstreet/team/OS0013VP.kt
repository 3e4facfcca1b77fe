/*
 * Asks the OnStreet service whether a unique name exists and reports the answer to the delegate,
 * hiding loading first in each callback.
 */
package app.cyrilix.de.onstreet.team

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.isUniqueNameExist
import app.cyrilix.de.base.presenters.BaseViewPresenter

class OS0013VP(private val context: Context, private val delegate: OS0013VPDelegate): BaseViewPresenter(delegate) {

    fun isUniqueNameExist(uniqueName: String) {
        Services.OnStreet().isUniqueNameExist(uniqueName) { json, e ->
            delegate.hideLoading()
            if (e != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                return@isUniqueNameExist
            }

            // A success response carries data.Exist, which is passed on as isExist; a failed
            // request shows a retry message, and any other response goes to handleError.
            if (json?.optBoolean("success")!!) {
                delegate.isUniqueNameExistChecked(json.getJSONObject("data").optBoolean("Exist"))
            } else
                handleError(json)
        }
    }
}
