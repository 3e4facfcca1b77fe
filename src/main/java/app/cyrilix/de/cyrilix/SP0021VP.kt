/*
 * Turns social-graph requests made through Services.Social() into calls on an SP0021VPDelegate.
 * The six list loaders (friends, followers, followings, profile likers, blocks, friend requests)
 * take a lastDate cursor. Each routes a successful response through fetchDataFromResponse, which
 * parses the "data" array and hands the delegate one page plus the next cursor. The five action
 * methods carry a row index that is echoed back to the delegate. Every callback splits three ways:
 * a transport error, a success flag that is false (passed to the inherited handleError), or
 * success.
 */
package app.cyrilix.de.cyrilix

import android.content.Context
import android.util.Log

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.SP0021ResultInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.acceptFriendRequest
import app.cyrilix.de.base.network.services.followProfile
import app.cyrilix.de.base.network.services.getFollowers
import app.cyrilix.de.base.network.services.getFollowings
import app.cyrilix.de.base.network.services.getFriendRequests
import app.cyrilix.de.base.network.services.getFriends
import app.cyrilix.de.base.network.services.getProfileBlocks
import app.cyrilix.de.base.network.services.getProfileLikers
import app.cyrilix.de.base.network.services.removeAsFriend
import app.cyrilix.de.base.network.services.removeFriendRequest
import app.cyrilix.de.base.network.services.unFollowProfile
import app.cyrilix.de.base.presenters.BaseViewPresenter

import org.json.JSONObject

/**
 * context is used only to resolve the generic error string; the delegate is also passed to the
 * BaseViewPresenter constructor.
 */
class SP0021VP(private val context: Context, private val delegate: SP0021VPDelegate) : BaseViewPresenter(delegate) {

    /**
     * lastDate is forwarded unchanged to the service; the lastDate delivered by a previous
     * getListSuccess can be passed back here to continue the list.
     */
    fun getFriends(targetPersonId: Int, lastDate: Double) {
        Services.Social().getFriends(targetPersonId, lastDate) { response, error ->
            if (error != null){
                // A transport error shows a fixed localized message with an empty second argument
                // and hides loading without inspecting the response.
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                // optBoolean yields false when "success" is missing or not a boolean, so such
                // responses go to handleError. A null response alongside a null error makes the !!
                // throw a NullPointerException instead.
                if (response?.optBoolean("success")!!) {
                    fetchDataFromResponse(response)
                } else {
                    handleError(response)
                }
            }
        }
    }

    /**
     * Builds one SP0021ResultInfo per element of the required "data" array (getJSONArray throws if
     * it is absent) and takes the last element's CreatedOnTimeStamp as the next cursor.
     */
    private fun fetchDataFromResponse(response: JSONObject) {
        val data = response.getJSONArray("data")
        // Stays 0.0 when the page is empty or the last item lacks a numeric CreatedOnTimeStamp.
        var lastTimeStamp: Double = 0.0
        if (data.length() > 0){
            val lastItem = data.getJSONObject(data.length() - 1)
            // optDouble returns NaN for a missing or non-numeric key, so this guard keeps
            // getDouble from throwing. Example: three items whose last has CreatedOnTimeStamp
            // 1234.5 give lastTimeStamp 1234.5.
            if (!lastItem.optDouble("CreatedOnTimeStamp").isNaN()){
                lastTimeStamp = lastItem.getDouble("CreatedOnTimeStamp")
            }
        }
        val friendsList = arrayListOf<SP0021ResultInfo>()
        for (i in 0 until data.length()) {
            val item = data.getJSONObject(i)
            friendsList.add(SP0021ResultInfo(item))
        }
        Log.i("!!!", "response: " + response)
        // canLoadMore is true whenever this page held at least one item, so paging continues until
        // a request returns an empty array. Example: 3 items give (list, true, 1234.5), while 0
        // items give (empty list, false, 0.0).
        delegate.getListSuccess(friendsList, friendsList.isNotEmpty(), lastTimeStamp)
    }

    fun getFollowers(targetPersonId: Int, lastDate: Double) {
        Services.Social().getFollowers(targetPersonId, lastDate) { response, error ->
            if (error != null){
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response?.optBoolean("success")!!) {
                    fetchDataFromResponse(response)
                } else {
                    handleError(response)
                }
            }
        }
    }

    fun getFollowings(targetPersonId: Int, lastDate: Double) {
        Services.Social().getFollowings(targetPersonId, lastDate) { response, error ->
            if (error != null){
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response?.optBoolean("success")!!) {
                    fetchDataFromResponse(response)
                } else {
                    handleError(response)
                }
            }
        }
    }

    fun getProfileLikers(targetPersonId: Int, lastDate: Double) {
        Services.Social().getProfileLikers(targetPersonId, lastDate) { response, error ->
            if (error != null){
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response?.optBoolean("success")!!) {
                    fetchDataFromResponse(response)
                } else {
                    handleError(response)
                }
            }
        }
    }

    /**
     * Blocks and friend requests take no target id and forward only the cursor.
     */
    fun getProfileBlocks(lastDate: Double) {
        Services.Social().getProfileBlocks(lastDate) { response, error ->
            if (error != null){
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response?.optBoolean("success")!!) {
                    fetchDataFromResponse(response)
                } else {
                    handleError(response)
                }
            }
        }
    }

    fun getFriendRequests(lastDate: Double) {
        Log.i("!!!", "SP0021VP getFriendRequests: ")
        Services.Social().getFriendRequests(lastDate) { response, error ->
            if (error != null){
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response?.optBoolean("success")!!) {
                    fetchDataFromResponse(response)
                } else {
                    handleError(response)
                }
            }
        }
    }

    /**
     * index is not sent to the server; it comes back unchanged in followProfileResponse so the
     * caller can find the row, and true is the new followed state.
     */
    fun followProfile(targetId: Int, index: Int) {
        Services.Social().followProfile(targetId) { response, error ->
            if (error != null){
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response?.optBoolean("success")!!) {
                    delegate.followProfileResponse(true, index)
                    delegate.hideLoading()
                } else {
                    handleError(response)
                }
            }
        }
    }

    fun unFollowProfile(targetId: Int, index: Int) {
        Services.Social().unFollowProfile(targetId) { response, error ->
            if (error != null){
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response?.optBoolean("success")!!) {
                    // false is the new followed state after unfollowing.
                    delegate.unFollowProfileResponse(false, index)
                    delegate.hideLoading()
                } else {
                    handleError(response)
                }
            }
        }
    }

    /**
     * removeFriend, acceptFriend and rejectFriend report only the index on success, and each hides
     * loading after its delegate call.
     */
    fun removeFriend(targetId: Int, index: Int) {
        Services.Social().removeAsFriend(targetId) { response, error ->
            if (error != null){
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response?.optBoolean("success")!!) {
                    delegate.removeFriendResponse(index)
                    delegate.hideLoading()
                } else {
                    handleError(response)
                }
            }
        }
    }

    fun acceptFriend(targetId: Int, index: Int) {
        Services.Social().acceptFriendRequest(targetId) { response, error ->
            if (error != null){
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response?.optBoolean("success")!!) {
                    delegate.acceptFriendReqSuccess(index)
                    delegate.hideLoading()
                } else {
                    handleError(response)
                }
            }
        }
    }

    fun rejectFriend(targetId: Int, index: Int) {
        Services.Social().removeFriendRequest(targetId) { response, error ->
            if (error != null){
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response?.optBoolean("success")!!) {
                    delegate.rejectFriendReqSuccess(index)
                    delegate.hideLoading()
                } else {
                    handleError(response)
                }
            }
        }
    }
}
