/*
 * Loads paged post lists for a person from one of three social-post endpoints (wall, gallery,
 * bookmarks) and reports each page through SP0013WallVPDelegate. Each loader sends the current
 * lastPostDate cursor. On success it uses Gson to parse the response's "data" array into PostInfo
 * objects, moves the cursor to the last post's timestamp, appends the page to postInfos and
 * updates canLoadMoreFeeds. The three loaders share that cursor and list, and every outcome ends
 * with delegate.hideLoading().
 */
package app.cyrilix.de.cyrilix.sp0013

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getBookmarks
import app.cyrilix.de.base.network.services.getGallery
import app.cyrilix.de.base.network.services.getWall
import app.cyrilix.de.base.presenters.BAPostActionsPresenter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SP0013WallVP(
        private val controller: SP0013ListFr,
        private val delegate: SP0013WallVPDelegate
) : BAPostActionsPresenter(controller, delegate) {

    /**
     * Paging cursor sent with every request; it starts at 0.0 and is replaced by the
     * createdOnDateTimeStamp of the last post of each non-empty page.
     */
    var lastPostDate : Double = 0.0
    /**
     * Accumulates every non-empty page received, in arrival order; nothing in this class clears
     * it.
     */
    var postInfos: MutableList<PostInfo> = mutableListOf()
    /**
     * Turns false after a page comes back empty and true again after any non-empty page, so
     * callers can stop asking for more.
     */
    var canLoadMoreFeeds = true

    fun getWall(personId: Int) {
        Services.SocialPost().getWall(personId, lastPostDate) { response, error ->
            when {
                error != null -> {
                    controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                    delegate.hideLoading()
                }
                // optBoolean yields false when "success" is absent, so such a response falls
                // through to the error-message branch.
                response?.optBoolean("success")!! -> {
                    // The anonymous TypeToken subclass keeps the generic List<PostInfo> type that
                    // erasure would otherwise drop, so Gson builds PostInfo elements.
                    val myType = object : TypeToken<List<PostInfo>>() {}.type
                    val postInfos: List<PostInfo> = Gson().fromJson(response.getJSONArray("data").toString(),myType)
                    if (postInfos.isNotEmpty()) {
                        // Example: if the page ends with a post stamped 1500.0, the next call
                        // passes 1500.0 as the cursor.
                        lastPostDate = postInfos[postInfos.size - 1].createdOnDateTimeStamp
                        this.postInfos.addAll(postInfos)
                        canLoadMoreFeeds = true
                    } else {
                        // An empty page leaves lastPostDate unchanged, and the delegate still
                        // receives the empty list below.
                        canLoadMoreFeeds = false
                    }
                    // Only the newly received page is passed on, since the local postInfos shadows
                    // the accumulated field.
                    delegate.getListSuccess(postInfos)
                    delegate.hideLoading()
                }
                else -> {
                    controller.showMessage(response.getString("errorMessage"), "", MessageType.Error)
                    delegate.hideLoading()
                }
            }
        }
    }

    /**
     * Same flow as getWall against the gallery endpoint, sharing the same cursor and list.
     */
    fun getGallery(personId: Int) {
        Services.SocialPost().getGallery(personId, lastPostDate) { response, error ->
            when {
                error != null -> {
                    controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                    delegate.hideLoading()
                }
                response?.optBoolean("success")!! -> {
                    val myType = object : TypeToken<List<PostInfo>>() {}.type
                    val postInfos: List<PostInfo> = Gson().fromJson(response.getJSONArray("data").toString(),myType)
                    if (postInfos.isNotEmpty()) {
                        lastPostDate = postInfos[postInfos.size - 1].createdOnDateTimeStamp
                        this.postInfos.addAll(postInfos)
                        canLoadMoreFeeds = true
                    } else {
                        canLoadMoreFeeds = false
                    }
                    delegate.getListSuccess(postInfos)
                    delegate.hideLoading()
                }
                else -> {
                    controller.showMessage(response.getString("errorMessage"), "", MessageType.Error)
                    delegate.hideLoading()
                }
            }
        }
    }

    /**
     * Same flow as getWall against the bookmarks endpoint.
     */
    fun getBookmarks(personId: Int) {
        Services.SocialPost().getBookmarks(personId, lastPostDate) { response, error ->
            when {
                error != null -> {
                    controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                    delegate.hideLoading()
                }
                response?.optBoolean("success")!! -> {
                    val myType = object : TypeToken<List<PostInfo>>() {}.type
                    val postInfos: List<PostInfo> = Gson().fromJson(response.getJSONArray("data").toString(),myType)
                    if (postInfos.isNotEmpty()) {
                        lastPostDate = postInfos[postInfos.size - 1].createdOnDateTimeStamp
                        this.postInfos.addAll(postInfos)
                        canLoadMoreFeeds = true
                    } else {
                        canLoadMoreFeeds = false
                    }
                    delegate.getListSuccess(postInfos)
                    delegate.hideLoading()
                }
                else -> {
                    controller.showMessage(response.getString("errorMessage"), "", MessageType.Error)
                    delegate.hideLoading()
                }
            }
        }
    }
}
