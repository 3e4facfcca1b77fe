/*
 * Fetches a season's standings and cup trees through the cups service and flattens each JSON reply
 * into one mixed-type list for the delegate. Both methods follow the same path. The callback first
 * hides the loading indicator. A transport error then shows a generic retry message through the
 * fragment, a reply with success true is parsed and handed to the delegate, and any other reply
 * shows the server's errorMessage. The fragment is used only for messages and string lookup, while
 * the delegate gets the loading and result calls.
 */
package app.cyrilix.de.cups.cp0004

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.APISeasonCupTreesInfo
import app.cyrilix.de.base.model.cups.APISeasonStandingInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getAPISeasonStanding
import app.cyrilix.de.base.network.services.getAPISeasonsCupTrees
import app.cyrilix.de.base.presenters.BaseViewPresenter

import org.json.JSONException

class CP0004StandingVP(private val controller: CP0004StandingFR, private val delegate: CP0004StandingVPDelegate) : BaseViewPresenter(delegate) {

    /**
     * Standing names and rows go into one list in response order, so a reader tells headers from
     * rows by their type: two standings with three rows each give name, three rows, name, three
     * rows, eight entries in all.
     */
    fun getSeasonStandings(seasonsId: Int, uniqueTournamentId: Int) {

        Services.Cups().getAPISeasonStanding(seasonsId, uniqueTournamentId) { response, error ->

            this.delegate.hideLoading()

            // A transport error ends the callback here and nothing reaches the delegate, so the
            // view keeps whatever it showed before.
            if(error != null) {
                this.controller.showMessage(this.controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                return@getAPISeasonStanding
            }
            else if(response?.optBoolean("success")!!) {

                val array = response.getJSONArray("data");
                val standingList = mutableListOf<Any>()
                for (i in 0 until array.length()) {

                    val obj = array.getJSONObject(i)
                    val standing = APISeasonStandingInfo(obj)
                    standingList.add(standing.name)

                    standing.rows.forEach { row ->

                        standingList.add(row)
                    }
                }
                this.delegate.getStandingSuccess(standingList)
            }
            else {

                // On an unsuccessful reply the message text comes from the server rather than from
                // the app's string resources.
                this.controller.showMessage(response.getString("errorMessage"), "", MessageType.Error)
            }
        }
    }

    @Throws(JSONException::class)
    fun getSeasonCupTrees(seasonsId: Int, uniqueTournamentId: Int) {

        Services.Cups().getAPISeasonsCupTrees(seasonsId, uniqueTournamentId) { response, error ->

            this.delegate.hideLoading()

            if(error != null) {
                this.controller.showMessage(this.controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                return@getAPISeasonsCupTrees
            }
            else if(response?.optBoolean("success")!!) {

                val array = response.getJSONArray("data")
                val cupTreesList = mutableListOf<Any>()
                for (i in 0 until array.length()) {

                    val obj = array.getJSONObject(i)
                    val cupTrees = APISeasonCupTreesInfo(obj)

                    // Each round becomes a marker string prefixed with '#' followed by its blocks,
                    // so a round described as Final with two blocks adds "#Final" and then both
                    // blocks.
                    cupTrees.rounds.forEach { round ->

                        cupTreesList.add("#${round.description}")

                        round.blocks.forEach { block ->

                            cupTreesList.add(block)
                        }
                    }
                }
                this.delegate.getCupTreeSuccess(cupTreesList)
            }
            else {

                this.controller.showMessage(response.getString("errorMessage"), "", MessageType.Error)
            }
        }
    }
}
