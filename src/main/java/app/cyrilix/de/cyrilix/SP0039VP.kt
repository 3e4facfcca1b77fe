/*
 * Loads one post by activity id and follows or unfollows profiles, on top of the shared post
 * actions of BAPostActionsPresenter. Each request takes the same path. A transport error shows a
 * generic retry message and hides loading. A response with a true success flag calls a delegate
 * callback and then hides loading. Any other response goes to handleError. Follow changes are
 * reported with the caller's adapter position, so the delegate can update the matching row.
 */
package app.cyrilix.de.cyrilix

import android.util.Log

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.followProfile
import app.cyrilix.de.base.network.services.getPost
import app.cyrilix.de.base.network.services.unFollowProfile
import app.cyrilix.de.base.presenters.BAPostActionsPresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SP0039VP(private val controller: SP0039FR, private val delegate: SP0039VPDelegate) :
    BAPostActionsPresenter(controller, delegate) {

    var lastPostDate = 0.0
    var canLoadMoreFeeds = true

    fun getPost(activityId: String) {
        Services.SocialPost().getPost(
            activityId
        ) { response, error ->
            if (error != null) {
                Log.i("!!!", "getPost: error != null")
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response?.optBoolean("success")!!) {
                    // The anonymous TypeToken subclass captures the PostInfo type for Gson. The
                    // post is parsed from the response's data object after it is turned back into
                    // a JSON string.
                    val postInfoType = object : TypeToken<PostInfo>() {}.type
                    val postInfo: PostInfo = Gson()
                        .fromJson(response.getJSONObject("data").toString(), postInfoType)
                    delegate.getPostSuccess(postInfo)
                    delegate.hideLoading()
                } else {
                    Log.i("!!!", "getPost:else")

                    handleError(response)
                }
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
     * Works like followProfile but reports false, so the delegate marks the row at adapterPosition
     * as not followed.
     */
    fun unFollowProfile(targetId: Int, adapterPosition: Int) {
        Services.Social().unFollowProfile(
            targetId
        ) { response, error ->
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response?.optBoolean("success")!!) {
                    delegate.followProfileResponse(false, adapterPosition)
                    delegate.hideLoading()
                } else {
                    handleError(response)
                }
            }
        }
    }
}
