/*
 * Fetches cups, the person's sports and the general sports list through network services, and
 * hands the parsed results to the view's delegate. Each callback follows the same shape. An
 * exception shows a generic error and calls hideLoading. A true `success` flag parses the `data`
 * part, delivers it and then calls hideLoading. Any other response goes to the inherited
 * handleError. getCups flattens the `active` and `pastYear` arrays into one mixed list for the
 * adapter.
 */
package app.cyrilix.de.cups

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.model.cups.CupInfo
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.network.services.getActiveCups
import app.cyrilix.de.base.network.services.getPersonSports
import app.cyrilix.de.base.network.services.getSportsList
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.presenters.BaseViewPresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONArray

class SP0048VP(private val context: Context, private val delegate: SP0048VPDelegate) : BaseViewPresenter(delegate) {

    fun getCups(lastDate: Double) {

        Services.Cups().getActiveCups() { response, exception ->
            if (exception != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
                return@getActiveCups
            }
            // optBoolean yields false when `success` is missing or not a boolean, so such
            // responses take the handleError branch.
            val success = response?.optBoolean("success")!!
            if (success) {
                val list = mutableListOf<Any?>()
                val payload = response.getJSONObject("data")
                val active = payload.getJSONArray("active")
                val lastYear = payload.getJSONArray("pastYear")
                // Active cups come first and past-year cups follow, both in server order, sharing
                // one list.
                getListItems(active, list)
                getListItems(lastYear, list)
                delegate.getActiveCupsSuccess(list)
                delegate.hideLoading()
            } else {
                handleError(response)
            }
        }
    }

    fun getPersonSports() {
        Services.OnStreet().getPersonSports(Auth.personId, OSParticipantType.PLAYER) { response, exception ->
            if (exception != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
                return@getPersonSports
            }
            val success = response?.optBoolean("success")!!
            if (success) {
                // The TypeToken keeps the generic element type that erasure would lose, so Gson
                // builds OSSportInfo elements. The JSONArray is turned back into a string because
                // Gson parses text, not org.json objects.
                val type = object : TypeToken<MutableList<OSSportInfo>>() {}.type
                val sportsList = Gson().fromJson<MutableList<OSSportInfo>>(response.getJSONArray("data").toString(), type)
                delegate.personSports(sportsList)
                delegate.hideLoading()
            } else {
                handleError(response)
            }
        }
    }

    /**
     * For each entry it appends the CupInfo, then each of its matches, then the cup's id as an
     * Int. Example: a cup with id 7 and two matches gives [CupInfo, MatchInfo, MatchInfo, 7], and
     * with no `Matches` key it gives [CupInfo, 7]. A missing `Cup` object throws JSONException
     * from getJSONObject.
     */
    private fun getListItems(activeList: JSONArray,list: MutableList<Any?>) {
        for (i in 0 until activeList.length()) {
            val item  = activeList.getJSONObject(i)
            val cup = CupInfo(item.getJSONObject("Cup"))
            list.add(cup)

            val matches = item.optJSONArray("Matches")
            if (matches != null) {
                for (j in 0 until matches.length()) {
                    val sm = matches.getJSONObject(j)
                    list.add(MatchInfo(sm))
                }
            }
            list.add(cup.cupId)
        }
    }

    fun getSports() {
        Services.System().getSportsList(1) { response, exception ->
            if (exception != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
                return@getSportsList
            }

            val success = response?.optBoolean("success")!!
            if (success) {
                val type = object : TypeToken<MutableList<OSSportInfo>>() {}.type
                val sportsList =
                    Gson().fromJson<MutableList<OSSportInfo>>(response.getJSONArray("data").toString(), type)
                delegate.getSportsSuccess(sportsList)
                delegate.hideLoading()
            } else {
                handleError(response)
            }
        }
    }
}
