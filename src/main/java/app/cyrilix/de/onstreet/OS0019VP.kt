/*
 * Requests one page of cups under a parent cup and reports the result to its delegate. On a
 * success reply, the data array is parsed with Gson and passed to getCupsSuccess, then loading is
 * hidden. A thrown error shows a generic message, and an unsuccessful reply goes to handleError.
 */
package app.cyrilix.de.onstreet

import android.content.Context
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.onstreet.OSCupInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getPersonCups
import app.cyrilix.de.base.presenters.BaseViewPresenter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class OS0019VP(
    private val context: Context, private val delegate: OS0019VPDelegate
) : BaseViewPresenter(delegate) {

    /**
     * Sent with each request; the fragment resets it to 1 on refresh.
     */
    var pageNumber = 1
    var canLoadMoreFeeds = true

    fun getCups(parentCupId: Int) {

        val callback = { response: JSONObject?, e: Throwable? ->
            if (e != null) {
                delegate.showMessage(
                    context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                    "", MessageType.Error
                )
                delegate.hideLoading()
            } else {
                if (response?.optBoolean("success")!!) {
                    // An anonymous TypeToken subclass keeps the generic element type, so Gson
                    // creates OSCupInfo objects.
                    val listType = object : TypeToken<List<OSCupInfo>>() {}.type
                    val data = response.getJSONArray("data")
                    val cups = Gson().fromJson<List<OSCupInfo>>(data.toString(), listType)
                    delegate.getCupsSuccess(cups)
                    delegate.hideLoading()
                } else {
                    handleError(response)
                }
            }
        }
        // Passes the page first and the parent cup id second.
        Services.OnStreet().getPersonCups(pageNumber, parentCupId, callback)
    }
}
