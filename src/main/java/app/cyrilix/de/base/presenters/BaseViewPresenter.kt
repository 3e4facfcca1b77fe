/*
 * Base for presenters that holds a delegate and turns a rejected server reply into an error
 * message followed by hiding the loading state.
 */
package app.cyrilix.de.base.presenters

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.enums.MessageType

import org.json.JSONObject

open class BaseViewPresenter(private val delegate: IDelegate) {

    fun handleError(response: JSONObject) {
        delegate.showMessage(response.getString("errorMessage"), "", MessageType.Error)
        delegate.hideLoading()
    }
}
