/*
 * Requests sports lists from two services and hands them to the delegate as OSSportInfo lists
 * parsed with Gson. Each callback has three outcomes. A transport error shows a generic message
 * and ends loading. A response whose "success" is true is parsed from its "data" array and
 * forwarded before loading ends. Anything else goes to the inherited handleError.
 */
package app.cyrilix.de.cyrilix

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.model.cups.CupInfo
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getPersonSports
import app.cyrilix.de.base.network.services.getSportsList
import app.cyrilix.de.base.presenters.BaseViewPresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONArray
import org.json.JSONException

class SP0011VP(private val context: Context, private val delegate: SP0011VPDelegate) : BaseViewPresenter(delegate) {
  fun getPersonSports() {
    Services.OnStreet().getPersonSports(Auth.personId, OSParticipantType.PLAYER) { response, error ->
      when {
        error != null -> {
          delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
          delegate.hideLoading()
        }

        // optBoolean gives false when "success" is missing, so such a response goes to
        // handleError.
        response?.optBoolean("success")!! -> {
          // The anonymous TypeToken keeps the generic element type, so Gson builds OSSportInfo
          // items rather than untyped maps.
          val myType = object : TypeToken<List<OSSportInfo>>() {}.type
          val sports: List<OSSportInfo> = Gson().fromJson(response.getJSONArray("data").toString(), myType)
          delegate.personSports(sports)
          delegate.hideLoading()
        }

        else -> handleError(response)
      }
    }
  }


  /**
   * Flattens an array of cup entries into one list. For each cup it adds the CupInfo, then a
   * MatchInfo for each element of its optional "Matches", then the cup's id as a closing entry. A
   * cup with two matches and one without give [cup1, m1, m2, cup1.cupId, cup2, cup2.cupId]. A
   * missing "Cup" object throws JSONException.
   */
  @Throws(JSONException::class)
  private fun getListItems(activeList: JSONArray, list: MutableList<Any>) {
    for (i in 0 until activeList.length()) {
      val match = activeList.getJSONObject(i)
      val cupObj = match.getJSONObject("Cup")
      val cup = CupInfo(cupObj)
      list.add(cup)
      val matches = match.optJSONArray("Matches")
      if (matches != null) {
        for (n in 0 until matches.length()) {
          val matchItem = matches.getJSONObject(n)
          list.add(MatchInfo(matchItem))
        }
      }
      list.add(cup.cupId)
    }
  }

  /**
   * Follows the same flow as getPersonSports, but results go to getSportsSuccess.
   */
  fun getSports() {
    Services.System().getSportsList(1) { response, error ->
      when {
        error != null -> {
          delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
          delegate.hideLoading()
        }

        response?.optBoolean("success")!! -> {
          val myType = object : TypeToken<List<OSSportInfo>>() {}.type
          val sports: List<OSSportInfo> = Gson().fromJson(response.getJSONArray("data").toString(), myType)
          delegate.getSportsSuccess(sports)
          delegate.hideLoading()
        }

        else -> handleError(response)
      }
    }
  }
}
