/*
 * Loads one page of matches or teams from the OnStreet services and reports back through
 * OS0003ListVPDelegate. pageNumber and canLoadMoreFeeds are public so the fragment can advance and
 * reset them. Every failure steps pageNumber back, and an empty page turns canLoadMoreFeeds off.
 */
package app.cyrilix.de.onstreet.os0003

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.onstreet.OSMatchInfo
import app.cyrilix.de.base.model.onstreet.OSTeamInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getPersonTeams
import app.cyrilix.de.base.network.services.getPlayerMatches
import app.cyrilix.de.base.presenters.BaseViewPresenter

import com.google.gson.Gson

import org.json.JSONObject

class OS0003ListVP(private val context: Context, private val delegate: OS0003ListVPDelegate) : BaseViewPresenter(delegate) {

    /**
     * One-based page index sent with each request; the fragment increments it before asking for
     * the next page.
     */
    var pageNumber = 1
    /**
     * Cleared once a page comes back empty, and read by the fragment before it loads more.
     */
    var canLoadMoreFeeds = true

    fun getMatches() {
        Services.OnStreet().getPlayerMatches(Auth.personId, pageNumber) { response: JSONObject?, error: Throwable? ->
            error?.let {
                // Undoes the fragment's increment so the next scroll or retry requests the failed
                // page again; page 1 is never lowered.
                if (pageNumber > 1) pageNumber--
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } ?: run {
                // A response where success is missing or false goes to handleError instead of
                // being parsed.
                if (response!!.optBoolean("success")) {

                    val listType = MatchesTypeToken().type
                    val matches: List<OSMatchInfo> = Gson().fromJson(response.getJSONArray("data").toString(), listType)

                    // An empty page means there are no further pages, so reaching the end of the
                    // list stops sending requests.
                    if (matches.isEmpty()) canLoadMoreFeeds = false
                    delegate.getMatchesSuccess(matches = matches)
                    delegate.hideLoading()

                } else {
                    if (pageNumber > 1) pageNumber--
                    handleError(response)
                }
            }
        }
    }

    fun getTeams() {
        Services.OnStreet().getPersonTeams(pageNumber) { teams: JSONObject?, error: Throwable? ->
            error?.let {
                if (pageNumber > 1) pageNumber--
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } ?: run {
                if (teams!!.optBoolean("success")) {

                    val listType = TeamsTypeToken().type
                    val teamsList: List<OSTeamInfo> = Gson().fromJson(teams.getJSONArray("data").toString(), listType)
                    if (teamsList.isEmpty()) canLoadMoreFeeds = false

                    delegate.getTeamsSuccess(teams = teamsList)
                    delegate.hideLoading()

                } else {
                    if (pageNumber > 1) pageNumber--
                    handleError(teams)
                }
            }
        }
    }

}
