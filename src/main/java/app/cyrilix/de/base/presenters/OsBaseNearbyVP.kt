/*
 * Looks up nearby players, teams or cups on the on-street service for a search text and hands the
 * parsed results to an OsBaseNearbyVPDelegate. getParticipant stores the text in a field and picks
 * one private fetcher by search type, and the fetcher reads that field when it sends its request.
 * Each fetcher uses Gson to parse the reply's entries into OSSearchInfo objects, calls
 * participantResult and then hideLoading. Rejected replies go to handleError, and transport errors
 * show a fixed localized message.
 */
package app.cyrilix.de.base.presenters

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.OSSearchTargetType
import app.cyrilix.de.base.model.onstreet.OSSearchInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getNearbyCups
import app.cyrilix.de.base.network.services.getNearbyPlayers
import app.cyrilix.de.base.network.services.getNearbyTeams

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class OsBaseNearbyVP(private val context: Context, private val delegate: OsBaseNearbyVPDelegate): BaseViewPresenter(delegate) {


    /**
     * Shared by the three fetchers; getParticipant overwrites it before dispatching, so each
     * request carries the text of the call that started it.
     */
    private var searchText = ""

    fun getParticipant(searchText: String, searchType: OSSearchTargetType) {
        this.searchText = searchText

        // Only PLAYER, TEAM and CUP send a request; any other search type returns without
        // contacting the service or calling the delegate.
        when(searchType) {
            OSSearchTargetType.PLAYER -> {
                getNearbyPlayers()
            }
            OSSearchTargetType.TEAM -> {
                getNearbyTeams()
            }
            OSSearchTargetType.CUP -> {
                getNearbyCups()
            }
            else -> {}
        }
    }

    private fun getNearbyPlayers() {

        val onStreet = Services.OnStreet()

        onStreet.getNearbyPlayers(searchText) { response, error ->
            if (error != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),"", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response!!.optBoolean("success")) {

                    // The anonymous TypeToken subclass keeps the generic List<OSSearchInfo> type
                    // that erasure would otherwise drop, so Gson builds OSSearchInfo elements
                    // rather than maps.
                    val type = object : TypeToken<List<OSSearchInfo>>() {}.type
                    val infos: List<OSSearchInfo> = Gson().fromJson(response.getJSONArray("data").toString(), type)
                    // Results reach the delegate before the loading state is hidden.
                    delegate.participantResult(infos)

                    delegate.hideLoading()
                } else {
                    handleError(response)
                }
            }
        }

    }

    private fun getNearbyCups() {

        val onStreet = Services.OnStreet()

        onStreet.getNearbyCups(searchText) { response, error ->
            if (error != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),"", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response!!.optBoolean("success")) {
                    val type = object : TypeToken<List<OSSearchInfo>>() {}.type

                    // Unlike the player and team replies, cup replies wrap the list: "data" is an
                    // object whose "participant" array holds the entries.
                    val infos: List<OSSearchInfo> = Gson().fromJson(response.getJSONObject("data").getJSONArray("participant").toString(), type)
                    delegate.participantResult(infos)

                    delegate.hideLoading()
                } else {
                    handleError(response)
                }
            }
        }

    }

    private fun getNearbyTeams() {

        val onStreet = Services.OnStreet()

        onStreet.getNearbyTeams(searchText) { response, error ->
            if (error != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),"", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response!!.optBoolean("success")) {

                    val type = object : TypeToken<List<OSSearchInfo>>() {}.type
                    val infos: List<OSSearchInfo> = Gson().fromJson(response.getJSONArray("data").toString(), type)
                    delegate.participantResult(infos)

                    delegate.hideLoading()
                } else {
                    handleError(response)
                }
            }
        }

    }
}
