/*
 * Fetches the signed-in person's sports and one page of their teams, then reports back through the
 * delegate. Both calls share one pattern. A transport error shows a generic message and hides
 * loading. A response whose success flag is true has its "data" array parsed by Gson into a typed
 * list, passed on, and loading hidden. Any other response goes to the base handleError.
 */
package app.cyrilix.de.onstreet.match

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.model.onstreet.OSTeamInfo
import app.cyrilix.de.base.network.services.getPersonSports
import app.cyrilix.de.base.network.services.getPersonTeams
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.presenters.BaseViewPresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import org.json.JSONObject

class OS0014VP(private val context: Context, private val delegate: OS0014VPDelegate) : BaseViewPresenter(delegate) {

    /**
     * Sent with getTeams. It starts at 1 and is not advanced here, so callers move it between
     * pages.
     */
    var teamsPageNumber = 1
    var canLoadMoreTeams = true

    fun getPersonSports() {
        Services.OnStreet().getPersonSports(Auth.personId, OSParticipantType.PLAYER
        ) { response: JSONObject?, error: Throwable? ->
            if (error != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else if (response?.optBoolean("success")!!) {
                // The TypeToken keeps the generic element type, so Gson builds OSSportInfo objects
                // rather than plain maps.
                val type: Type =
                    object : TypeToken<List<OSSportInfo?>?>() {}.type
                delegate.personSports(
                    Gson().fromJson<List<OSSportInfo>>(
                    response.getJSONArray("data").toString(),
                    type
                ))
                delegate.hideLoading()
            } else {
                // hideLoading is not called on this path here.
                handleError(response)
            }
        }
    }

    fun getTeams() {
        Services.OnStreet().getPersonTeams(teamsPageNumber
        ) { response: JSONObject?, error: Throwable? ->
            if (error != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else if (response?.optBoolean("success")!!) {
                // Same parsing as for sports, with OSTeamInfo as the element type.
                val type: Type = object : TypeToken<List<OSTeamInfo?>?>() {}.type
                delegate.getTeamsSuccess(Gson().fromJson<List<OSTeamInfo>>(response.getJSONArray("data").toString(), type))
                delegate.hideLoading()
            } else {
                handleError(response)
            }
        }
    }
}
