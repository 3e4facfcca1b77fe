/*
 * Runs the profile screen's requests: each method makes one Services call and turns its JSONObject
 * callback into delegate calls. A transport error shows a generic retry message, and a response
 * whose "success" is false is passed to the inherited handleError. On success, each action method
 * calls its matching delegate method with a fixed value: true or false, a FriendRequestStatus
 * value, or 1. Nothing is read back from the response. The presenter holds no state, so its
 * methods can be called in any order.
 */
package app.cyrilix.de.cyrilix.sp0013

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.FriendRequestStatus
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.addAsFriend
import app.cyrilix.de.base.network.services.blockProfile
import app.cyrilix.de.base.network.services.followProfile
import app.cyrilix.de.base.network.services.getInviteMessage
import app.cyrilix.de.base.network.services.getPersonInfo
import app.cyrilix.de.base.network.services.likeProfile
import app.cyrilix.de.base.network.services.removeAsFriend
import app.cyrilix.de.base.network.services.unFollowProfile
import app.cyrilix.de.base.network.services.unLikeProfile
import app.cyrilix.de.base.presenters.BaseViewPresenter

import org.json.JSONException
import org.json.JSONObject

class SP0013VP(private val controller: SP0013FR, private val delegate: SP0013VPDelegate): BaseViewPresenter(delegate) {
    /**
     * Passes only data.personInfo to the delegate, and throws JSONException if either object is
     * missing. Unlike the action methods, it never calls hideLoading.
     */
    fun getPersonInfo(personId: Int){
        Services.Authentication().getPersonInfo(personId){ response: JSONObject?, error: Throwable? ->
            if (error != null)
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            else {
                // When error is null, the response must be non-null or the !! throws. optBoolean
                // returns false for a missing key, which sends that case to handleError.
                if (response?.optBoolean("success")!!) {
                    val personInfo = response.getJSONObject("data").getJSONObject("personInfo")
                    delegate.getPersonInfoSuccess(personInfo)
                }
                else {
                    handleError(response)
                }
            }
        }
    }

    /**
     * The annotation declares JSONException for Java callers. getString on "data" throws it when
     * the key is missing.
     */
    @Throws(JSONException::class)
    fun getInviteMessage(){
        Services.Authentication().getInviteMessage{ response: JSONObject?, error: Throwable? ->
            if (error != null) {
                delegate.getInviteMessageSuccess("")
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            }
            else {
                if (response?.optBoolean("success")!!) {
                    val inviteMessage = response.getString("data")
                    delegate.getInviteMessageSuccess(inviteMessage)
                }
                else {
                    handleError(response)
                    delegate.getInviteMessageSuccess("")
                }
            }
        }
    }

    /**
     * On success it reports isFollowed = true without reading the response. unFollowProfile below
     * follows the same flow and reports false.
     */
    fun followProfile(targetId: Int){
        Services.Social().followProfile(targetId){ response: JSONObject?, error: Throwable? ->
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            }
            else {
                if (response?.optBoolean("success")!!) {
                    delegate.followProfileResponse(true)
                    delegate.hideLoading()
                }
                else {
                    // This method calls only handleError in this branch, so it makes no
                    // hideLoading call here, unlike the other two branches.
                    handleError(response)
                }
            }
        }
    }

    fun unFollowProfile(targetId: Int){
        Services.Social().unFollowProfile(targetId){ response: JSONObject?, error: Throwable? ->
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            }
            else {
                if (response?.optBoolean("success")!!) {
                    delegate.followProfileResponse(false)
                    delegate.hideLoading()
                }
                else {
                    handleError(response)
                }
            }
        }
    }

    /**
     * Mirrors followProfile: likeProfile reports true to likeProfileResponse, and unLikeProfile
     * reports false.
     */
    fun likeProfile(targetId: Int){
        Services.Social().likeProfile(targetId){ response: JSONObject?, error: Throwable? ->
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            }
            else {
                if (response?.optBoolean("success")!!) {
                    delegate.likeProfileResponse(true)
                    delegate.hideLoading()
                }
                else {
                    handleError(response)
                }
            }
        }
    }

    fun unLikeProfile(targetId: Int){
        Services.Social().unLikeProfile(targetId){ response: JSONObject?, error: Throwable? ->
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            }
            else {
                if (response?.optBoolean("success")!!) {
                    delegate.likeProfileResponse(false)
                    delegate.hideLoading()
                }
                else {
                    handleError(response)
                }
            }
        }
    }

    /**
     * On success it reports FriendRequestStatus.REQUESTED.value, and removeAsFriend reports
     * NOT_FRIEND.value. Both values are fixed, not taken from the response.
     */
    fun addAsFriend(targetId: Int){
        Services.Social().addAsFriend(targetId){ response: JSONObject?, error: Throwable? ->
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            }
            else {
                if (response?.optBoolean("success")!!) {
                    delegate.friendRequestResponse(FriendRequestStatus.REQUESTED.value)
                    delegate.hideLoading()
                }
                else {
                    handleError(response)
                }
            }
        }
    }

    fun removeAsFriend(targetId: Int){
        Services.Social().removeAsFriend(targetId){ response: JSONObject?, error: Throwable? ->
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            }
            else {
                if (response?.optBoolean("success")!!) {
                    delegate.friendRequestResponse(FriendRequestStatus.NOT_FRIEND.value)
                    delegate.hideLoading()
                }
                else {
                    handleError(response)
                }
            }
        }
    }

    /**
     * Unlike the other actions, it takes personId. On success it always sends the fixed status 1
     * to blockProfileRequestResponse.
     */
    fun blockProfile(personId: Int){
        Services.Social().blockProfile(personId){ response: JSONObject?, error: Throwable? ->
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            }
            else {
                if (response?.optBoolean("success")!!) {
                    delegate.blockProfileRequestResponse(1)
                    delegate.hideLoading()
                }
                else {
                    handleError(response)
                }
            }
        }
    }
}
