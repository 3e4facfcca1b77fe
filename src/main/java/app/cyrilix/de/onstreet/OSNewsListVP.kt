/*
 * Loads pages of news items and deletes single items through the OnStreet network service,
 * reporting each result to an OSNewsListDelegate. The caller sets pageNumber before calling
 * getNewsList. On success, the JSON data array is parsed with Gson into OSNewsInfo objects and
 * passed on, and canLoadMoreNews becomes false once a page comes back empty. When a page fails,
 * the number is stepped back so that the same page is requested next time.
 */
package app.cyrilix.de.onstreet

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.OSNewsTargetType
import app.cyrilix.de.base.model.onstreet.OSNewsInfo
import app.cyrilix.de.base.network.services.deleteNews
import app.cyrilix.de.base.network.services.getNewsList
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.presenters.BaseViewPresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

class OSNewsListVP(
    private val context: Context,
    private val listDelegate: OSNewsListDelegate
) : BaseViewPresenter(listDelegate) {

    /**
     * One-based page sent with each request; the caller raises it, and it is lowered here when a
     * request fails.
     */
    var pageNumber = 1
    var canLoadMoreNews: Boolean = true

    fun getNewsList(targetType: OSNewsTargetType, targetId: Int) {
        Services.OnStreet().getNewsList(
            pageNumber,
            targetType,
            targetId
        ) { response, error ->
            parseGetNewsResponse(response, error)
        }
    }

    fun deleteNews(newsId: Long, newsPosition: Int) {
        Services.OnStreet().deleteNews(
            newsId
        ) { response, error ->
            if (error != null) {
                listDelegate.showMessage(
                    context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                    "",
                    MessageType.Error
                )
                listDelegate.hideLoading()
            } else {
                // A response without success set to true goes to handleError from the base
                // presenter; deleteNewsSuccess is not called, so the item stays in the list.
                if (!response?.optBoolean("success")!!) {
                    handleError(response)
                    return@deleteNews
                }

                listDelegate.deleteNewsSuccess(newsPosition)
                listDelegate.hideLoading()
            }
        }
    }

    private fun parseGetNewsResponse(response: JSONObject?, error: Throwable?) {
        if (error != null) {
            // If page 3 fails, pageNumber drops to 2, and the next scroll raises it back to 3 so
            // that page is retried; page 1 is never lowered.
            if (pageNumber > 1) pageNumber--
            listDelegate.showMessage(
                context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                "",
                MessageType.Error
            )
            listDelegate.hideLoading()
        } else {
            if (!response?.optBoolean("success")!!) {
                if (pageNumber > 1) pageNumber--
                handleError(response)
                return
            }

            // A TypeToken subclass keeps the generic List<OSNewsInfo> type for Gson, which a plain
            // class literal would lose to erasure.
            val osNewsListType = object : TypeToken<List<OSNewsInfo>>() {}.type
            val osNews: List<OSNewsInfo> = Gson().fromJson(
                response?.getJSONArray("data").toString(),
                osNewsListType
            )
            // An empty page is the only signal that stops further page loads.
            canLoadMoreNews = osNews.isNotEmpty()
            listDelegate.getNewsSuccess(osNews)
            listDelegate.hideLoading()
        }
    }
}
