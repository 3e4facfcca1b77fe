/*
 * Backs a screen that loads a match, a team and a sport, and accepts or rejects a participant
 * request. Each delegate-based call goes through a Services endpoint: a transport failure shows a
 * generic error, a response whose success flag is true is parsed and delivered, and any other
 * response goes to the base handleError. The calls are independent and keep no state between them.
 */
package app.cyrilix.de.onstreet

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.onstreet.OSMatchInfo
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.model.onstreet.OSTeamInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getMatch
import app.cyrilix.de.base.network.services.getParticipantRequestAccept
import app.cyrilix.de.base.network.services.getParticipantRequestReject
import app.cyrilix.de.base.network.services.getSport
import app.cyrilix.de.base.network.services.loadTeamInfo
import app.cyrilix.de.base.presenters.BaseViewPresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class OS0022VP(private val context: Context, private val delegate: OS0022VPDelegate) : BaseViewPresenter(delegate = delegate) {

    /**
     * On success the match is delivered before hideLoading; on a transport failure only the error
     * message and hideLoading reach the delegate.
     */
    fun getMatch(matchId: Int) {
        Services.OnStreet().getMatch(matchId) { responseJson, throwable ->
            if (throwable != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                // optBoolean yields false when success is missing, so such a response also goes to
                // handleError.
                if (responseJson!!.optBoolean("success")) {
                    val osMatchType = object : TypeToken<OSMatchInfo>(){}.type
                    val match = Gson().fromJson<OSMatchInfo>(responseJson.getJSONObject("data").toString(), osMatchType)
                    delegate.getMatchSuccess(match)
                    delegate.hideLoading()
                } else {
                    handleError(responseJson)
                }
            }
        }
    }

    /**
     * Bypasses the delegate: the result of loadTeamInfo is passed straight to the caller's
     * callback, with no error handling here.
     */
    fun getTeam(teamId: Int, complete: (OSTeamInfo) -> Unit) {
        Services.OnStreet().loadTeamInfo(teamId) {
            complete(it)
        }
    }

    /**
     * Follows the same parse-and-deliver path as getMatch, but reads the data object as
     * OSSportInfo.
     */
    fun getSport(sportId: Int) {
        Services.System().getSport(sportId) { responseJson, throwable ->
            if (throwable != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            } else {
                if (responseJson!!.optBoolean("success")) {
                    val osSportType = object : TypeToken<OSSportInfo>(){}.type
                    val sport = Gson().fromJson<OSSportInfo>(responseJson.getJSONObject("data").toString(), osSportType)
                    delegate.getSportSuccess(sport)
                    delegate.hideLoading()
                } else {
                    handleError(responseJson)
                }
            }
        }
    }

    /**
     * Sends the acceptance for requestId; a success response carries no data, so the delegate only
     * receives acceptRequestSuccess followed by hideLoading.
     */
    fun acceptRequest(requestId: Long) {
        Services.OnStreet().getParticipantRequestAccept(requestId) { responseJson, throwable ->
            if (throwable != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (responseJson!!.optBoolean("success")) {
                    delegate.acceptRequestSuccess()
                    delegate.hideLoading()
                } else {
                    handleError(responseJson)
                }
            }
        }
    }

    /**
     * Mirrors acceptRequest through the reject endpoint and ends in rejectRequestSuccess.
     */
    fun rejectRequest(requestId: Long) {
        Services.OnStreet().getParticipantRequestReject(requestId) { responseJson, throwable ->
            if (throwable != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (responseJson!!.optBoolean("success")) {
                    delegate.rejectRequestSuccess()
                    delegate.hideLoading()
                } else {
                    handleError(responseJson)
                }
            }
        }
    }
}
