/*
 * Presenter that loads paged comments for a match, team or cup and adds or deletes single
 * comments, reporting each outcome to the delegate. All three fetches send the shared pageNumber
 * and route replies through parseGetCommentsResponse, which decodes the list, updates
 * canLoadMoreComments and hands it on. Add and delete handle their own replies: a transport error
 * shows a generic message, a reply with "success" true calls the matching success callback, and
 * anything else goes to handleError.
 */
package app.cyrilix.de.onstreet

import android.content.Context
import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.onstreet.OSCommentInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.addComment
import app.cyrilix.de.base.network.services.deleteComment
import app.cyrilix.de.base.network.services.getCupComments
import app.cyrilix.de.base.network.services.getMatchComments
import app.cyrilix.de.base.network.services.getTeamComments
import app.cyrilix.de.base.presenters.BaseViewPresenter
import app.cyrilix.de.base.utils.helpers.DateHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class OSCommentsListVP(private val context: Context, private val listDelegate: OSCommentsListVPDelegate) : BaseViewPresenter(listDelegate) {

    /**
     * Page sent with every fetch below; the caller advances or resets it between calls, and a
     * failed fetch takes the advance back.
     */
    var pageNumber = 1
    /**
     * Recomputed on every successful fetch as "this page was not empty", so an empty page 4 sets
     * it false and a later non-empty page sets it true again.
     */
    var canLoadMoreComments = true

    /**
     * The three fetch methods differ only in which endpoint they call and which id they pass.
     */
    fun getMatchComments(matchId: Int) {
        Services.OnStreet().getMatchComments(pageNumber, matchId) { response, error ->
            parseGetCommentsResponse(response, error)
        }
    }

    fun getTeamComments(teamId: Int) {
        Services.OnStreet().getTeamComments(pageNumber, teamId) { response, error ->
            parseGetCommentsResponse(response, error)
        }
    }

    fun getCupComments(cupId: Int) {
        Services.OnStreet().getCupComments(pageNumber, cupId) { response, error ->
            parseGetCommentsResponse(response, error)
        }
    }

    /**
     * On success the new comment is built locally from the sent text, the current person and the
     * current UTC time in server format, rather than read back from the server.
     */
    fun addComment(targetType: Int, targetId: Int, comment: String) {
        Services.OnStreet().addComment(targetType, targetId, comment) { response, error ->
            if (error != null) {
                listDelegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                listDelegate.hideLoading()
            } else {
                // optBoolean yields false when "success" is absent, so such a reply takes the
                // failure branch.
                val success = response?.optBoolean("success")!!
                if (success) {
                    listDelegate.hideLoading()
                    // The comment id is the one the server assigned.
                    listDelegate.addCommentSuccess(
                        OSCommentInfo(comment = comment, commentId = response.optJSONObject("data")?.optLong("CommentId") ?: 0, createdBy = Auth.personId,
                        createdOn = DateHelper.server.currentDateToServerString(DateHelper.inapp.currentUTCDate()), targetId = targetId, targetType = targetType))
                } else {
                    handleError(response)
                }
            }
        }
    }

    /**
     * commentPosition is passed back unchanged so the view can drop that row; the presenter never
     * looks it up.
     */
    fun deleteComment(commentId: Long, commentPosition: Int) {
        Services.OnStreet().deleteComment(commentId) { response, error ->
            if (error != null) {
                listDelegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                listDelegate.hideLoading()
            } else {
                val success = response?.optBoolean("success")!!
                if (success) {
                    listDelegate.hideLoading()
                    listDelegate.deleteCommentSuccess(commentPosition)
                } else {
                    handleError(response)
                }
            }
        }
    }

    private fun parseGetCommentsResponse(response: JSONObject?, error: Throwable?) {
        if (error != null) {
            // Undoes the caller's advance, for example page 3 back to 2, while page 1 never drops
            // below 1.
            if (pageNumber > 1) pageNumber--
            listDelegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            listDelegate.hideLoading()
        } else {
            val success = response?.optBoolean("success")!!
            if (success) {
                // The anonymous TypeToken subclass keeps the generic element type at runtime so
                // Gson builds OSCommentInfo objects.
                val listType = object : TypeToken<List<OSCommentInfo>>() {}.type
                // The "data" key must hold a JSON array, since getJSONArray throws otherwise.
                val comments: List<OSCommentInfo> = Gson().fromJson(response.getJSONArray("data").toString(), listType)
                canLoadMoreComments = comments.isNotEmpty()
                listDelegate.getCommentsSuccess(comments)
                listDelegate.hideLoading()
            } else {
                // A server-reported failure rolls the page back just like a transport error.
                if (pageNumber > 1) pageNumber--
                handleError(response)
            }
        }
    }
}
