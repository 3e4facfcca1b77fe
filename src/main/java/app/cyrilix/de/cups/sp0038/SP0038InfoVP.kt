/*
 * Requests a cup's totals and turns the JSON reply into CupsTitleValueInfo items for the delegate.
 * Each branch ends with delegate.hideLoading, so the fragment's progress indicators stop whether
 * the call fails, is rejected or succeeds.
 */
package app.cyrilix.de.cups.sp0038

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.CupsTitleValueInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getCupTotals
import app.cyrilix.de.base.presenters.BaseViewPresenter
import org.json.JSONArray
import org.json.JSONObject

class SP0038InfoVP(private val controller: SP0038InfoFR, private val delegate: SP0038InfoVPDelegate):
    BaseViewPresenter(delegate) {

    fun getCupTotals(cupId: Int) {
        Services.Cups().getCupTotals(cupId) { response, throwable ->
            if (throwable != null) {
                // getString needs an attached fragment, so a detached one skips the message but
                // still stops loading.
                if (controller.isAdded) {
                    controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                }
                delegate.hideLoading()
            } else {
                // A reply with "success" true is read from its "data" array. Otherwise its
                // "errorMessage" text is shown.
                val success: Boolean = response?.optBoolean("success")!!
                if (success) {
                    val tlvData: JSONArray? = response.getJSONArray("data")
                    val list: MutableList<CupsTitleValueInfo?> = ArrayList()
                    for (i in 0 until tlvData!!.length()) {
                        val tlvJSON: JSONObject = tlvData.getJSONObject(i)
                        val tlvInfo = CupsTitleValueInfo(tlvJSON)
                        // Only entries with a value above zero are kept. For example, values 3, 0
                        // and 5 give two items.
                        if (tlvInfo.value > 0) {
                            list.add(tlvInfo)
                        }
                    }
                    delegate.getTotalSuccess(list as List<CupsTitleValueInfo>)
                    delegate.hideLoading()
                } else {
                    controller.showMessage(response?.getString("errorMessage")!!, "", MessageType.Error)
                    delegate.hideLoading()
                }
            }
        }
    }

}
