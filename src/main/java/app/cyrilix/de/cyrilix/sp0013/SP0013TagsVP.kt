/*
 * Loads a person's tagged posts one page at a time. getTags sends lastPostDate as a paging cursor
 * and parses the "data" array with Gson into PostInfo items. Each non-empty page is appended to
 * postInfos and moves the cursor to the last item's timestamp. The delegate receives each page and
 * the loading changes, and errors are shown through the controller.
 */
package app.cyrilix.de.cyrilix.sp0013

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getTags
import app.cyrilix.de.base.presenters.BAPostActionsPresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

class SP0013TagsVP(private val controller: SP0013TagsFr, private val delegate: SP0013TagsVPDelegate): BAPostActionsPresenter(controller, delegate) {
    /**
     * Starts at 0.0 for the first page. After that it holds the createdOnDateTimeStamp of the last
     * post received, so a page ending at 1700.5 makes the next call send 1700.5.
     */
    var lastPostDate: Double = 0.0
    var postInfos: MutableList<PostInfo> = arrayListOf()
    /**
     * Set to false only by a successful response with an empty array, and set back to true by any
     * non-empty page. Errors leave it unchanged.
     */
    var canLoadMoreFeeds: Boolean = true

    fun getTags(personId: Int){
        Services.SocialPost().getTags(personId, lastPostDate){ response: JSONObject?, error: Throwable? ->
            if (error != null) {
                controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                // When error is null, the response must be non-null or the !! throws. A missing
                // "success" key counts as false.
                if (response?.optBoolean("success")!!) {
                    val type = object : TypeToken<MutableList<PostInfo>>() {}.type
                    val list = Gson().fromJson<MutableList<PostInfo>>(response.getJSONArray("data").toString(),type)
                    if (list.isNotEmpty()) {
                        lastPostDate = list[list.size - 1].createdOnDateTimeStamp
                        postInfos.addAll(list)
                        canLoadMoreFeeds = true
                    }else{
                        canLoadMoreFeeds = false
                    }
                    // Passes only the new page, even when it is empty, and not the accumulated
                    // postInfos.
                    delegate.getWallSuccess(list)
                    delegate.hideLoading()
                }
                else {
                    // In this branch the response must contain "errorMessage", because getString
                    // throws JSONException when the key is missing.
                    controller.showMessage(response.getString("errorMessage"), "", MessageType.Error)
                    delegate.hideLoading()
                }
            }
        }
    }
}
