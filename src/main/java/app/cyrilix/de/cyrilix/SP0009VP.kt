/*
 * Drives a paged post stream and profile actions for SP0009FR. getStream sends lastPostDate as a
 * cursor, appends each non-empty page to postInfos and moves the cursor to that page's last post;
 * an empty page clears canLoadMoreFeeds. Follow, unfollow and block each report success through
 * SP0009VPDelegate, show a generic message on a network error, and send unsuccessful responses to
 * handleError. The shared post actions come from BAPostActionsPresenter.
 */
package app.cyrilix.de.cyrilix

import android.util.Log

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.followProfile
import app.cyrilix.de.base.network.services.blockProfile
import app.cyrilix.de.base.network.services.getStream
import app.cyrilix.de.base.network.services.unFollowProfile
import app.cyrilix.de.base.presenters.BAPostActionsPresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SP0009VP(private val controller: SP0009FR, private val delegate: SP0009VPDelegate): BAPostActionsPresenter(controller, delegate) {

    /**
     * Cursor sent with each stream request; it is 0.0 before the first page.
     */
    var lastPostDate: Double = 0.0
    /**
     * Every post loaded so far, in the order the pages arrived; nothing here clears it.
     */
    var postInfos: MutableList<PostInfo> = mutableListOf()
    /**
     * Set to false once a request returns an empty page, and back to true by the next non-empty
     * page.
     */
    var canLoadMoreFeeds: Boolean = true

    /**
     * Service call to load the next page of the post stream.
     */
    fun getStream() {
        Log.i("!!!", "getStream: 1")
        Services.SocialPost().getStream(
            lastPostDate
        ) { response, error ->
            if (error != null) {
                Log.i("!!!", "getWall: error != null")
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else if (response!!.optBoolean("success")) {
                Log.i("!!!", "getWall: optBoolean")
                // The TypeToken keeps the generic list type at runtime so that Gson builds
                // PostInfo elements.
                val type =
                    object : TypeToken<MutableList<PostInfo>>() {}.type
                val postList: MutableList<PostInfo> =
                    Gson().fromJson<MutableList<PostInfo>>(response.getJSONArray("data").toString(), type)

                if (postList.isNotEmpty()) {
                    // Example: if the last post of a page has createdOnDateTimeStamp 1700.0, the
                    // next request sends 1700.0.
                    lastPostDate = postList[postList.size - 1].createdOnDateTimeStamp
                    postInfos.addAll(postList)
                    canLoadMoreFeeds = true
                } else {
                    canLoadMoreFeeds = false
                }

                // The delegate gets only this page, which may be empty, not the whole postInfos
                // list.
                delegate.getStreamSuccess(postList)
                delegate.hideLoading()
            } else {
                Log.i("!!!", "getWall:else")
                handleError(response)
            }
        }
    }

    /**
     * Used by the post menu when its item reads Follow; adapterPosition is handed back as in
     * unFollowProfile.
     */
    fun followProfile(targetId: Int, adapterPosition: Int) {
        Services.Social().followProfile(targetId) { response, error ->
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else if (response!!.optBoolean("success")) {
                delegate.followProfileResponse(true, adapterPosition)
                delegate.hideLoading()
            } else {
                handleError(response)
            }
        }
    }

    /**
     * Same flow as followProfile but reports isFollowed false; adapterPosition is passed through
     * unchanged.
     */
    fun unFollowProfile(targetId: Int, adapterPosition: Int) {
        Services.Social().unFollowProfile(targetId) { response, error ->
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else if (response!!.optBoolean("success")) {
                delegate.followProfileResponse(isFollowed = false, adapterPosition)
                delegate.hideLoading()
            } else {
                handleError(response)
            }
        }
    }

    /**
     * Success is reported as status 1; this method passes no other status.
     */
    fun blockProfile(personId: Int) {
        Services.Social().blockProfile(
            personId = personId
        ) { response, error ->
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else if (response!!.optBoolean("success")) {
                delegate.blockProfileRequestResponse(status = 1)
                delegate.hideLoading()
            } else {
                handleError(response)
            }
        }
    }
}
