/*
 * Wraps three network calls for friend invitations: loading a page of invited friends, sending an
 * invite by email and cancelling one. Each callback turns an exception into a generic retry
 * message, passes unsuccessful responses to handleError, and reports successes through the
 * AU0040VPDelegate; controller is used only to read string resources.
 */
package app.cyrilix.de.authentication

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.InviteFriendInfo
import app.cyrilix.de.base.network.services.cancelFriendInvitation
import app.cyrilix.de.base.network.services.getInvitedFriends
import app.cyrilix.de.base.network.services.inviteFriendByEmail
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.presenters.BaseViewPresenter

import org.json.JSONArray
import org.json.JSONObject

class AU0040VP(private val controller: AU0040FR, private val delegate: AU0040VPDelegate) : BaseViewPresenter(delegate) {
    fun getInvitedFriends(lastDate: Double) {
        Services.Authentication().getInvitedFriends(lastDate) { json: JSONObject?, exception: Throwable? ->
            delegate.hideLoading()
            if (exception != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            } else {
                // A response without an exception is assumed to carry a JSON body.
                if (json!!.optBoolean("success")) {
                    val data = json.optJSONObject("data")
                    if (data == null) {
                        delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                        return@getInvitedFriends
                    }
                    // A missing list is treated as an empty page.
                    val jsonArray = data.optJSONArray("list") ?: JSONArray()
                    val friends = mutableListOf<InviteFriendInfo>()
                    for (i in 0 until jsonArray.length()) {
                        val item = jsonArray.getJSONObject(i)
                        friends.add(InviteFriendInfo(item))
                    }
                    // Unlike the opt calls, getInt throws a JSONException if remained is absent.
                    val remained = data.getInt("remained")
                    var lastDate = 0.0
                    var canLoadMore = false
                    // The cursor is the last item's requestOnTimeStamp; any non-empty page allows
                    // another request, so only an empty page ends paging, returning lastDate 0.0.
                    if (friends.isNotEmpty()) {
                        lastDate = friends[friends.size - 1].requestOnTimeStamp
                        canLoadMore = true
                    }
                    delegate.getInvitatedSuccess(friends, lastDate, canLoadMore, remained)
                } else {
                    handleError(json)
                }
            }
        }
    }

    fun invite(emailAddress: String) {
        Services.Authentication().inviteFriendByEmail(emailAddress) { json: JSONObject?, exception: Throwable? ->
            if (exception != null) {
                delegate.hideLoading()
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            } else {
                if (json!!.optBoolean("success")) {
                    // Here hideLoading is called in the exception and success branches, after the
                    // delegate callback.
                    delegate.invitationSuccess()
                    delegate.hideLoading()
                } else {
                    handleError(json)
                }
            }
        }
    }

    fun cancelInvitation(requestId: Int, emailAddress: String) {
        Services.Authentication().cancelFriendInvitation(requestId, emailAddress) { json: JSONObject?, exception: Throwable? ->
            if (exception != null) {
                delegate.hideLoading()
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            } else {
                if (json!!.optBoolean("success")) {
                    // The delegate receives only the requestId, which it uses to find and remove
                    // the row.
                    delegate.invitationCancelationSuccess(requestId)
                    delegate.hideLoading()
                } else {
                    handleError(json)
                }
            }
        }
    }
}
