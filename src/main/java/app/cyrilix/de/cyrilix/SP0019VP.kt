/*
 * Presenter for a single post and its comments, built on Services.SocialComment and
 * Services.SocialPost. Server JSON is parsed with Gson into CommentInfo or PostInfo and handed to
 * SP0019VPDelegate. getComments and getPost only call their delegate methods on success. Adding,
 * liking and deleting a comment call their delegate method on the error, success and failed-reply
 * branches alike, so the view gets an answer for each of those requests.
 */
package app.cyrilix.de.cyrilix

import android.content.Context
import android.util.Log
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.CommentInfo
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.addComment
import app.cyrilix.de.base.network.services.deleteComment
import app.cyrilix.de.base.network.services.getComments
import app.cyrilix.de.base.network.services.getPost
import app.cyrilix.de.base.network.services.likeComment
import app.cyrilix.de.base.presenters.BaseViewPresenter
import app.cyrilix.de.base.utils.Tools
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SP0019VP(private val context: Context, private val delegate: SP0019VPDelegate) : BaseViewPresenter(delegate) {

    /**
     * Paging uses lastDate as a cursor, which the service takes before parentId. The next cursor
     * comes from the last comment of the page returned.
     */
    fun getComments(activityId: String, parentId: Long, lastDate: Double, targetId: Int = 0) {
        Services.SocialComment().getComments(activityId, lastDate, parentId, targetId)
        { result, error ->
            if (error != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                return@getComments
            }
            if (result?.optBoolean("success")!!) {
                // The TypeToken subclass keeps the full List<CommentInfo> type at runtime, so Gson
                // can build CommentInfo elements instead of generic maps.
                val turnsType = object : TypeToken<List<CommentInfo>>() {}.type
                result.getJSONArray("data").let {
                    val commentData = Gson().fromJson(it.toString(), turnsType) as List<CommentInfo>
                    val loadMore = commentData.isNotEmpty()
                    // For a page with timestamps 300.0, 200.0 and 100.0, the next cursor is 100.0.
                    // An empty page gives loadMore false and a cursor of 0.0.
                    val lastDateCommentDate = if(loadMore) commentData[commentData.size-1].createdOnDateTimeStamp else 0.0
                    // parentId is echoed back so the delegate can tell which parent this page
                    // belongs to.
                    delegate.getCommentsSuccess(commentData, loadMore, lastDateCommentDate, parentId)
                }
            } else
                handleError(result)
        }
    }

    /**
     * The same CommentInfo object is returned to the delegate in every branch, with 0 as the
     * server id whenever the add did not succeed.
     */
    fun addComment(activityId: String, commentInfo: CommentInfo) {
        Services.SocialComment().addComment(activityId, commentInfo.comment, commentInfo.parentCommentId)
        { result, error ->
            if (error != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.addCommentResponse(commentInfo, 0)
                return@addComment
            }
            if (result?.optBoolean("success")!!) {
                // The server's "CommentId" is written into commentInfo before it is handed back.
                commentInfo.commentId = result.getJSONObject("data").getLong("CommentId")
                delegate.addCommentResponse(commentInfo, commentInfo.commentId)
            } else {
                delegate.addCommentResponse(commentInfo, 0)
                handleError(result)
            }
        }
    }

    fun likeComment(commentId: Long, status: Int) {
        // tempStatus is captured by the callback and set in exactly one of the three branches
        // before the single delegate call at the end.
        var tempStatus = 0
        Services.SocialComment().likeComment(commentId)
        { result, error ->
            if (error != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                // On failure, the status reported comes from Tools.switchStatus applied to the
                // caller's status, not from the server.
                tempStatus = Tools.switchStatus(status)
            } else if (result?.optBoolean("success")!!) {
                // On success, the server's integer "data" is taken as the new like status.
                tempStatus = result.getInt("data")
            } else {
                tempStatus = Tools.switchStatus(status)
                handleError(result)
            }
            delegate.commentLikeStatusChanged(commentId, tempStatus)
        }
    }

    /**
     * commentPosition passes through unchanged so the delegate can find the row it concerns.
     */
    fun deleteComment(commentId: Long, commentPosition: Int) {
        Services.SocialComment().deleteComment(commentId) { result, error ->
            if (error != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.deleteCommentResponse(false, commentPosition)
                return@deleteComment
            }
            if (result?.optBoolean("success")!!) {
                // A deletion counts only when "success" is true and "data" equals 1; any other
                // value reports false.
                if (result.getInt("data") == 1)
                    delegate.deleteCommentResponse(true, commentPosition)
                else
                    delegate.deleteCommentResponse(false, commentPosition)
            } else {
                handleError(result)
                delegate.deleteCommentResponse(false, commentPosition)
            }
        }
    }

    fun getPost(activityId: String) {
        Services.SocialPost().getPost(activityId)
        { result, error ->
            if (error != null) {
                Log.i("!!!", "getPost: error != null")
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
                return@getPost
            }
            if (result?.optBoolean("success")!!) {
                val postInfoType = object : TypeToken<PostInfo>() {}.type
                result.getJSONObject("data").let {
                    val postInfo = Gson().fromJson(it.toString(), postInfoType) as PostInfo
                    // The post is delivered before loading is hidden. The non-success branch below
                    // only logs and calls handleError.
                    delegate.getPostSuccess(postInfo)
                    delegate.hideLoading()
                }
            } else {
                Log.i("!!!", "getPost:else")
                handleError(result)
            }
        }
    }
}
