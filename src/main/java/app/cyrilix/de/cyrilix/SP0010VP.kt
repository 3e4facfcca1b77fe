/*
 * Requests trending posts from the social-post service and turns each reply into delegate calls.
 * On success it parses the data array and calls getTrendsSuccess and hideLoading. A transport
 * error shows a localized error message, and a reply without success goes to handleError.
 */
package app.cyrilix.de.cyrilix

import android.content.Context
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getTrends
import app.cyrilix.de.base.presenters.BaseViewPresenter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Keeps the paging state for the trends list: the page last asked for (taken back when it fails)
 * and whether more can follow.
 */
class SP0010VP(private val context: Context, private val delegate: SP0010VPDelegate) : BaseViewPresenter(delegate) {
    var pageNumber = 0
    var canLoadMore = false

    fun getTrends() {
        // Example: after pages 1 and 2 have loaded, pageNumber is 2 and this call requests page 3;
        // if that fails the counter drops back to 2, so the next call asks for 3 again.
        pageNumber++
        Services.SocialPost().getTrends(pageNumber) { response, error ->
            if (null != error) {
                pageNumber--
                val errorEn = context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN)
                delegate.showMessage(errorEn, "", MessageType.Error)
                delegate.hideLoading()
            } else if (response!!.optBoolean("success")) {
                // The anonymous TypeToken keeps the generic element type that erasure would drop,
                // so Gson builds PostInfo objects rather than maps.
                val type = object : TypeToken<List<PostInfo?>?>() {}.type
                val list = Gson().fromJson<MutableList<PostInfo>>(response.getJSONArray("data").toString(), type)
                // An empty page sets this false, which makes the fragment's scroll-end handler
                // stop requesting.
                canLoadMore = list.isNotEmpty()
                delegate.getTrendsSuccess(list)
                delegate.hideLoading()
            } else {
                pageNumber--
                handleError(response)
            }
        }
    }
}
