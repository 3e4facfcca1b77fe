/*
 * Fetches one page of the person's participant requests and parses the data array into
 * OSParticipantRequestInfo objects for the delegate.
 */
package app.cyrilix.de.onstreet

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.onstreet.OSParticipantRequestInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getParticipantRequestByPerson
import app.cyrilix.de.base.presenters.BaseViewPresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Loads participant requests one page at a time; pageNumber and canLoadMoreFeeds are driven by
 * OS0021FR, a failed page is taken back, and an empty page clears canLoadMoreFeeds.
 */
class OS0021VP(private val context: Context, private val delegate: OS0021VPDelegate) : BaseViewPresenter(delegate = delegate) {

    var pageNumber = 1
    var canLoadMoreFeeds = true

    fun getParticipantRequests() {
        // Uses pageNumber as it stands; OS0021FR sets it before calling.
        Services.OnStreet().getParticipantRequestByPerson(pageNumber) { responseJson, throwable ->
            if (throwable != null) {
                // Takes back the page the fragment just advanced to, so the next scroll retries
                // it: page 3 failing returns the counter to 2, and the next scrollEnd asks for 3
                // again. Page 1 is never lowered.
                if (pageNumber > 1) pageNumber--
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (responseJson!!.optBoolean("success")) {
                    val requestType = object : TypeToken<MutableList<OSParticipantRequestInfo>>(){}.type
                    val requests = Gson().fromJson<MutableList<OSParticipantRequestInfo>>(responseJson.getJSONArray("data").toString(), requestType)
                    // An empty page marks the end, after which scrollEnd stops fetching until
                    // refresh sets the flag again.
                    canLoadMoreFeeds = requests.isNotEmpty()
                    delegate.getRequestsSuccess(requests)
                    delegate.hideLoading()
                } else {
                    if (pageNumber > 1) pageNumber--
                    handleError(responseJson)
                }
            }
        }
    }
}
