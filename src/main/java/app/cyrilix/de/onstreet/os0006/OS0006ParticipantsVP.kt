/*
 * Fetches one page of a cup's participant requests from the OnStreet service and parses the data
 * array with Gson, reporting through the delegate. It keeps pageNumber and canLoadMoreFeeds, which
 * the fragment reads and sets between calls. An empty page turns off further loading. A failed
 * call steps pageNumber back so the same page is asked for next time, never going below 1.
 */
package app.cyrilix.de.onstreet.os0006

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.OSParticipantRequestTargetType
import app.cyrilix.de.base.model.onstreet.OSParticipantRequestInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getParticipantRequestByTarget
import app.cyrilix.de.base.presenters.BaseViewPresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

class OS0006ParticipantsVP(
    private val context: Context,
    private val delegate: OS0006ParticipantsVPDelegate
) : BaseViewPresenter(delegate) {

    private var canLoadMoreFeeds: Boolean=true
    private var pageNumber = 1

    fun getParticipants(cupId : Int) {
        Services.OnStreet().getParticipantRequestByTarget(
            cupId,
            OSParticipantRequestTargetType.CUP,
            pageNumber

        ) { response: JSONObject?, error: Throwable? ->
            if (error == null) {
                // Only a true success flag counts as a result; any other response goes to
                // handleError.
                if (response?.optBoolean("success")!!) {

                    // The TypeToken keeps the generic List type, so Gson builds
                    // OSParticipantRequestInfo elements.
                    val type1 = object : TypeToken<List<OSParticipantRequestInfo?>?>() {}.type

                    val participants: List<OSParticipantRequestInfo> = Gson().fromJson(
                        response.getJSONArray("data").toString(), type1
                    )
                    // An empty page means the end of the list, and the fragment's scrollEnd stops
                    // asking for more.
                    if( participants.isEmpty())
                        canLoadMoreFeeds = false
                    delegate.getParticipants(participants)
                    delegate.hideLoading()
                } else {
                    // Undoes the fragment's increment: if page 3 fails, this sets it to 2, and the
                    // next scroll end requests 3 again.
                    if (pageNumber > 1) pageNumber--
                    handleError(response)
                }
            } else {
                if (pageNumber > 1) pageNumber--
                delegate.showMessage(
                    context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                    "",
                    MessageType.Error
                )
                delegate.hideLoading()
            }
        }
    }

    fun getCanLoadMoreFeeds(): Boolean {
        return canLoadMoreFeeds
    }

    fun setCanLoadMoreFeeds(canLoadMoreFeeds: Boolean) {
        this.canLoadMoreFeeds = canLoadMoreFeeds
    }


    fun getPageNumber(): Int {
        return pageNumber
    }

    fun setPageNumber(pNumber: Int){
        this.pageNumber = pNumber
    }

}
