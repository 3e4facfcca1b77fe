/*
 * Fetches one page of teams by page number and reports to the delegate: parsed teams on success, a
 * message on failure. On any failure pageNumber is rolled back, so the same page is requested
 * again next time.
 */
package app.cyrilix.de.onstreet

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.onstreet.OSTeamInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getPersonTeams
import app.cyrilix.de.base.presenters.BaseViewPresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class OS0017VP constructor(private val context: Context, private val delegate: OS0017VPDelegate): BaseViewPresenter(delegate) {

    var pageNumber: Int = 1
    var canLoadMoreFeeds = true

    fun getTeams(){
        Services.OnStreet().getPersonTeams(pageNumber) { response, error ->
            when {
                null != error -> {
                    // Undoes the caller's increment: a failed page 3 leaves 2, so the next scroll
                    // end asks for 3 again, and page 1 is never lowered.
                    if (pageNumber > 1) pageNumber--
                    delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                    delegate.hideLoading()
                }
                response!!.optBoolean("success") -> {
                    val type = object : TypeToken<MutableList<OSTeamInfo>>() {}.type
                    // The data array is re-serialized to a string and parsed by Gson into
                    // OSTeamInfo objects, using the TypeToken's generic list type.
                    val teamsList: MutableList<OSTeamInfo> = Gson().fromJson(response.getJSONArray("data").toString(), type)
                    // An empty page is the end of the list: scroll end asks for no more.
                    if (teamsList.isEmpty()) canLoadMoreFeeds = false
                    delegate.getTeamsSuccess(teamsList)
                    delegate.hideLoading()
                }
                else -> {
                    if (pageNumber > 1) pageNumber--
                    handleError(response)
                }
            }
        }
    }
}
