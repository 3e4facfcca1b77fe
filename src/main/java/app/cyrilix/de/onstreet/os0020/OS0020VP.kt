/*
 * Loads one match by id and follows or unfollows a target through the OnStreet service, reporting
 * to an OS0020VPDelegate. Every callback branches the same way: transport error gives a generic
 * error message, a true "success" flag gives the result, and anything else goes to handleError.
 * follow and unfollow call hideLoading before branching, so the loader is cleared whatever the
 * outcome. Both report through the same followResult callback: true after follow, false after
 * unfollow.
 */
package app.cyrilix.de.onstreet.os0020

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.onstreet.OSMatchInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.follow
import app.cyrilix.de.base.network.services.getMatch
import app.cyrilix.de.base.network.services.unfollow
import app.cyrilix.de.base.presenters.BaseViewPresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class OS0020VP(private val context: Context, private val delegate: OS0020VPDelegate) :
    BaseViewPresenter(delegate) {

    var pageNumber = 1
    var canLoadMoreFeeds = true

    fun getMatch(matchId: Int) {
        Services.OnStreet().getMatch(matchId) { response, error ->
            when {
                error != null -> {
                    delegate.showMessage(
                        context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                        "",
                        MessageType.Error
                    )
                    delegate.hideLoading()
                }
                // On success the "data" object is parsed into OSMatchInfo, and the view gets the
                // match before the loader is hidden.
                response?.optBoolean("success")!! -> {
                    val match = Gson().fromJson<OSMatchInfo>(
                        response.getJSONObject("data").toString(),
                        object : TypeToken<OSMatchInfo>() {}.type
                    )
                    delegate.getMatchSuccess(match)
                    delegate.hideLoading()
                }
                else -> {
                    handleError(response)
                }
            }
        }
    }

    fun follow(targetId: Int, targetType: Int) {
        // The service takes the type first and then the id, which is the reverse of this method's
        // parameter order.
        Services.OnStreet().follow(
            targetType,
            targetId
        ) { response, error ->
            delegate.hideLoading()
            when {
                error != null -> {
                    delegate.showMessage(
                        context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                        "",
                        MessageType.Error
                    )
                }
                response?.optBoolean("success")!! -> {
                    delegate.followResult(true)
                }
                else -> {
                    handleError(response)
                }
            }
        }
    }

    /**
     * The argument order is swapped here as in follow; on success the view is told the target is
     * no longer followed.
     */
    fun unfollow(targetId: Int, targetType: Int) {
        Services.OnStreet().unfollow(
            targetType,
            targetId
        ) { response, error ->
            delegate.hideLoading()
            when {
                error != null -> {
                    delegate.showMessage(
                        context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                        "",
                        MessageType.Error
                    )
                }
                response?.optBoolean("success")!! -> {
                    delegate.followResult(false)
                }
                else -> {
                    handleError(response)
                }
            }
        }
    }
}
