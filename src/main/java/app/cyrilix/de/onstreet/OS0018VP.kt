/*
 * Fetches one page of on-street matches for a player, cup, team or the signed-in person, and
 * passes the parsed list to the delegate. getMatches chooses the service call from the target type
 * and gives it one shared callback. On a success reply, the data array is parsed, and an empty
 * page stops further loading. On a thrown error or an unsuccessful reply, the page advance is
 * rolled back.
 */
package app.cyrilix.de.onstreet

import android.content.Context
import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.OSMatchesTargetType
import app.cyrilix.de.base.model.onstreet.OSMatchInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getCupMatches
import app.cyrilix.de.base.network.services.getPlayerMatches
import app.cyrilix.de.base.network.services.getTeamMatches
import app.cyrilix.de.base.presenters.BaseViewPresenter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class OS0018VP(private val context: Context, private val delegate: OS0018VPDelegate) :BaseViewPresenter(delegate) {

    /**
     * Page sent with the next request, starting at 1; callers advance or reset it, and this class
     * takes back an advance whose request failed.
     */
    var pageNumber = 1
    /**
     * Set to false once a page comes back empty, and nothing here sets it back to true.
     */
    var canLoadMoreFeeds = true

    fun getMatches(targetType: OSMatchesTargetType, targetId: Int){
        val callback = { response: JSONObject?, e: Throwable? ->
            if(e != null){
                // Undoes the caller's advance so the same page is asked for again; page 1 is never
                // lowered.
                if(pageNumber > 1) pageNumber--
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            }else{
                if(response?.optBoolean("success")!!){
                    // An anonymous TypeToken subclass keeps the List<OSMatchInfo> element type,
                    // which erasure would otherwise lose, so Gson builds OSMatchInfo items.
                    val listType = object : TypeToken<List<OSMatchInfo>>() {}.type
                    val data = response.getJSONArray("data")
                    val matches = Gson().fromJson<List<OSMatchInfo>>(data.toString(), listType)
                    if(matches.isEmpty()){
                        canLoadMoreFeeds = false
                    }
                    delegate.getMatchesSuccess(matches)
                    delegate.hideLoading()
                }else{
                    if(pageNumber > 1) pageNumber--
                    handleError(response)
                }
            }
        }
        // The Int argument means a player, cup or team id, depending on the target type.
        when(targetType) {
            OSMatchesTargetType.PLAYER -> {
                Services.OnStreet().getPlayerMatches(targetId, pageNumber, callback)
            }
            OSMatchesTargetType.CUP -> {
                Services.OnStreet().getCupMatches(targetId, pageNumber, callback)
            }
            OSMatchesTargetType.TEAM -> {
                Services.OnStreet().getTeamMatches(targetId, pageNumber, callback)
            }
            // The standalone "my matches" page (no target) lists the signed-in person's matches.
            OSMatchesTargetType.ALL -> {
                Services.OnStreet().getPlayerMatches(Auth.personId, pageNumber, callback)
            }
        }
    }
}
