/*
 * Sends a search request and routes the outcome to its delegate. The callback takes one of three
 * branches: transport error, a response whose success flag is true, or any other response. Each
 * branch first compares the searchId captured at request time with the delegate's latest one and
 * returns early on a mismatch.
 */
package app.cyrilix.de.cyrilix.sp0022

import android.content.Context
import android.util.Log

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.SearchResultInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.search
import app.cyrilix.de.base.presenters.BaseViewPresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

class SP0022ListVP(internal val context: Context, internal val delegate: SP0022ListVPDelegate) : BaseViewPresenter(delegate) {

    fun search(searchId: Int, query: String, page: Int, scope: Int) {
        Services.Search().search(query, page, scope) { response: JSONObject?, error: Throwable? ->
            // Responses of an older search than the latest one are dropped
            if (error != null) {
                if (searchId != delegate.lastSearchId()) {
                    Log.d("search", "faild(er): $searchId - ${delegate.lastSearchId()}")
                    return@search
                }

                // A transport error shows a generic message with an empty title, then ends
                // loading.
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            }
            else if (response?.optBoolean("success")!!) {
                if (searchId != delegate.lastSearchId()) {
                    Log.d("search", "faild(su): $searchId - ${delegate.lastSearchId()}")
                    return@search
                }

                val type = object : TypeToken<List<SearchResultInfo>>() {}.type
                val results = Gson().fromJson<List<SearchResultInfo>>(response!!.getJSONArray("data").toString(), type)
                // Loading ends before the results are delivered, so the progress row is gone when
                // the new rows are inserted.
                delegate.hideLoading()
                delegate.searchSuccess(results)
            }
            else {
                if (searchId != delegate.lastSearchId()) {
                    Log.d("search", "faild(el): $searchId - ${delegate.lastSearchId()}")
                    return@search
                }

                // The base presenter handles the failed response here; hideLoading is not called
                // in this branch.
                handleError(response)
            }
        }
    }
}
