/*
 * Presenter that sends a report and routes the result to AU0009VPDelegate. An error shows a
 * generic message, a "success" true response calls reportSuccess, and any other response goes to
 * handleError.
 */
package app.cyrilix.de.authentication

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.ReportTargetType
import app.cyrilix.de.base.enums.ReportType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.report
import app.cyrilix.de.base.presenters.BaseViewPresenter
import org.json.JSONObject

class AU0009VP(private val controller: AU0009FR, private val delegate: AU0009VPDelegate) : BaseViewPresenter(delegate) {

    fun report(targetType:ReportTargetType,targetId: String, reportType: ReportType, reportDesc:String) {
        // The service takes targetId before targetType, which is the reverse of this method's
        // parameter order.
        Services.Authentication().report(targetId,targetType,reportType,reportDesc) { success: JSONObject?, error: Throwable? ->
            if (error != null) {
                delegate.hideLoading()
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            } else if (success!!.optBoolean("success")) {
                // reportSuccess runs before hideLoading, so the toast and finishPage happen first.
                delegate.reportSuccess()
                delegate.hideLoading()
            } else {
                handleError(success)
            }
        }
    }
}
