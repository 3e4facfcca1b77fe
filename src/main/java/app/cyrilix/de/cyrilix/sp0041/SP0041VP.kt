/*
 * Loads pages of posts from the social-post services into one shared list and passes each page to
 * the delegate. Each of the four methods sends a request with a paging cursor. Wall, gallery and
 * latest-hashtag requests use lastPostDate, and trend requests use trendsPage. In the callback,
 * each method parses the "data" array into PostInfo objects, appends them to postInfos, moves the
 * cursor forward and sets canLoadMoreFeeds by whether the page was empty. Errors are shown through
 * the controller, and every outcome ends with delegate.hideLoading. The fields are public and
 * shared by all methods, so a cursor set by one method is sent by the next call of another.
 */
package app.cyrilix.de.cyrilix.sp0041

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getGallery
import app.cyrilix.de.base.network.services.getHashTagLatest
import app.cyrilix.de.base.network.services.getHashTagTrends
import app.cyrilix.de.base.network.services.getWall
import app.cyrilix.de.base.presenters.BaseViewPresenter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class SP0041VP(
    private val controller: SP0041ListFR,
    private val delegate: SP0041VPDelegate
) :
    BaseViewPresenter(delegate) {
    /**
     * Date cursor: the createdOnDateTimeStamp of the last post received, or 0.0 before any page.
     * It is read and written by getWall, getGallery and getHashTagLatest alike.
     */
    var lastPostDate: Double = 0.0

    /**
     * Collects every non-empty page from all four methods in arrival order, and is never cleared
     * here.
     */
    var postInfos: MutableList<PostInfo> = ArrayList()
    /**
     * Becomes false after a request returns an empty page, and true again after the next non-empty
     * one.
     */
    var canLoadMoreFeeds = true
    /**
     * Page number for getHashTagTrends. It starts at 1 and grows only after a non-empty page.
     */
    var trendsPage = 1

    fun getWall(personId: Int) {
        Services.SocialPost().getWall(personId, lastPostDate) {
            jsonObject: JSONObject?, throwable: Throwable? ->
            if (throwable != null) {
                controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
                return@getWall
            }

            // A missing or false "success" flag leads to the server's errorMessage branch.
            if (jsonObject?.optBoolean("success")!!) {
                val gson = Gson()
                val listType = object : TypeToken<List<PostInfo>>() {}.type
                // The TypeToken keeps the element type, so Gson builds PostInfo objects instead of
                // generic maps.
                val data: MutableList<PostInfo> = gson.fromJson(jsonObject.getJSONArray("data").toString(), listType)
                if (data.isNotEmpty()) {
                    // The last element sets the next cursor: if three posts arrive, the third
                    // one's createdOnDateTimeStamp is sent on the next call.
                    lastPostDate = data[data.size-1].createdOnDateTimeStamp
                    postInfos.addAll(data)
                    canLoadMoreFeeds = true
                } else {
                    canLoadMoreFeeds = false
                }
                // The delegate receives only this page, not the accumulated postInfos, and is
                // called even when the page is empty.
                delegate.getListSuccess(data)
                delegate.hideLoading()
            } else {
                // On a server-reported failure the errorMessage text is shown, while the cursor
                // and list are left unchanged.
                controller.showMessage(jsonObject.getString("errorMessage"),"",MessageType.Error)
                delegate.hideLoading()
            }
        }
    }

    fun getGallery(personId: Int) {
        // Same flow as getWall, but against the gallery service, sharing the same lastPostDate
        // cursor.
        Services.SocialPost().getGallery(personId, lastPostDate) {
                jsonObject: JSONObject?, throwable: Throwable? ->
            if (throwable != null) {
                controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
                return@getGallery
            }

            if (jsonObject?.optBoolean("success")!!) {
                val gson = Gson()
                val listType = object : TypeToken<List<PostInfo>>() {}.type
                val data: MutableList<PostInfo> = gson.fromJson(jsonObject.getJSONArray("data").toString(), listType)
                if (data.isNotEmpty()) {
                    lastPostDate = data[data.size-1].createdOnDateTimeStamp
                    postInfos.addAll(data)
                    canLoadMoreFeeds = true
                } else {
                    canLoadMoreFeeds = false
                }

                delegate.getListSuccess(data)
                delegate.hideLoading()
            } else {
                controller.showMessage(jsonObject.getString("errorMessage"),"",MessageType.Error)
                delegate.hideLoading()
            }
        }
    }

    fun getHashTagTrends(hashTag: String) {
        // Page-number paging: the first call sends 1, a non-empty page makes the next call send 2,
        // and an empty page leaves the number as it is.
        Services.SocialPost().getHashTagTrends(hashTag, trendsPage) {
                jsonObject: JSONObject?, throwable: Throwable? ->
            if (throwable != null) {
                controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
                return@getHashTagTrends
            }

            if (jsonObject?.optBoolean("success")!!) {
                val gson = Gson()
                val listType = object : TypeToken<List<PostInfo>>() {}.type
                val data: MutableList<PostInfo> = gson.fromJson(jsonObject.getJSONArray("data").toString(), listType)
                if (data.isNotEmpty()) {
                    trendsPage++
                    postInfos.addAll(data)
                    canLoadMoreFeeds = true
                } else {
                    canLoadMoreFeeds = false
                }
                delegate.getListSuccess(data)
                delegate.hideLoading()
            } else {
                controller.showMessage(jsonObject.getString("errorMessage"),"",MessageType.Error)
                delegate.hideLoading()
            }
        }
    }

    fun getHashTagLatest(hashTag: String) {
        // Same date-cursor flow as getWall, for the latest posts under the hashtag.
        Services.SocialPost().getHashTagLatest(hashTag, lastPostDate) {
                jsonObject: JSONObject?, throwable: Throwable? ->
            if (throwable != null) {
                controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
                return@getHashTagLatest
            }

            if (jsonObject?.optBoolean("success")!!) {
                val gson = Gson()
                val listType = object : TypeToken<List<PostInfo>>() {}.type
                val data: MutableList<PostInfo> = gson.fromJson(jsonObject.getJSONArray("data").toString(), listType)
                if (data.isNotEmpty()) {
                    lastPostDate =  data[data.size-1].createdOnDateTimeStamp
                    postInfos.addAll(data)
                    canLoadMoreFeeds = true
                } else {
                    canLoadMoreFeeds = false
                }
                delegate.getListSuccess(data)
                delegate.hideLoading()
            } else {
                controller.showMessage(jsonObject.getString("errorMessage"),"",MessageType.Error)
                delegate.hideLoading()
            }
        }
    }

}
