/*
 * Fetches a team's cup information over the network and turns the JSON replies into model lists
 * for the delegate. Each of the three methods has the same shape. A transport error, or a reply
 * whose "success" flag is not true, shows an error message through the controller fragment.
 * Otherwise the "data" payload is mapped into CupInfo and/or CupsTitleValueInfo objects and handed
 * to the delegate. In each branch hideLoading runs last, so callers are expected to have shown a
 * loading state before the request.
 */
package app.cyrilix.de.cups.sp0026

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.CupInfo
import app.cyrilix.de.base.model.cups.CupsTitleValueInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getTeamCups
import app.cyrilix.de.base.network.services.getTeamInfos
import app.cyrilix.de.base.network.services.getTeamTotals
import app.cyrilix.de.base.presenters.BaseViewPresenter

class SP0026InfoVP(private val controller: SP0026InfoFR, private val delegate: SP0026InfoVPDelegate) : BaseViewPresenter(delegate) {
    /**
     * Builds one mixed list with all cups first, in reply order, then all totals. For example, 2
     * cups and 3 totals give 5 items: CupInfo at indices 0–1 and CupsTitleValueInfo at 2–4. This
     * is why the list is typed Any.
     */
    fun getTeamInfos(teamId: Int, year: Int = 0) {
        Services.Cups().getTeamInfos(teamId,year) { response, error ->
            if (error != null) {
                controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                // optBoolean yields false when "success" is missing or not a boolean, so such a
                // reply takes the errorMessage branch. The !! relies on a non-null response
                // whenever error is null.
                if (response!!.optBoolean("success")) {
                    // Here "data" is an object holding the "Cups" and "Totals" arrays;
                    // getJSONObject and getJSONArray throw JSONException if a key is absent.
                    val data = response.getJSONObject("data")
                    val cups = data.getJSONArray("Cups")
                    val totals = data.getJSONArray("Totals")
                    val list = ArrayList<Any>()

                    for (index in 0 until cups.length()) {
                        val cup = cups.getJSONObject(index)
                        list.add(CupInfo(cup))
                    }

                    for (index in 0 until totals.length()) {
                        val total = totals.getJSONObject(index)
                        list.add(CupsTitleValueInfo(total))
                    }

                    // The list is delivered before loading is hidden, so the view has its data by
                    // the time the progress state ends.
                    delegate.getInfosSuccess(list)
                    delegate.hideLoading()
                } else {
                    controller.showMessage(response.getString("errorMessage"), "", MessageType.Error)
                    delegate.hideLoading()
                }
            }
        }
    }

    /**
     * Unlike getTeamInfos, this reply's "data" is itself the totals array, and only
     * CupsTitleValueInfo items are produced.
     */
    fun getTeamTotals(teamId: Int, year: Int = 0) {
        Services.Cups().getTeamTotals(teamId, year) { response, error ->
            if (error != null) {
                controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response!!.optBoolean("success")) {
                    val totals = response.getJSONArray("data")
                    val list = ArrayList<CupsTitleValueInfo>()

                    for (index in 0 until totals.length()) {
                        val total = totals.getJSONObject(index)
                        list.add(CupsTitleValueInfo(total))
                    }

                    delegate.getTotalSuccess(list)
                    delegate.hideLoading()
                } else {
                    controller.showMessage(response.getString("errorMessage"), "", MessageType.Error)
                    delegate.hideLoading()
                }
            }
        }
    }

    /**
     * Here "data" is directly the cups array, mapped one CupInfo per element.
     */
    fun getTeamCups(teamId: Int, year: Int = 0) {
        Services.Cups().getTeamCups(teamId, year) { response, error ->
            if (error != null) {
                controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else {
                if (response!!.optBoolean("success")) {
                    val cups = response.getJSONArray("data")
                    val list = ArrayList<CupInfo>()

                    for (index in 0 until cups.length()) {
                        val cup = cups.getJSONObject(index)
                        list.add(CupInfo(cup))
                    }

                    delegate.getTeamCupsSuccess(list)
                    delegate.hideLoading()
                } else {
                    controller.showMessage(response.getString("errorMessage"), "", MessageType.Error)
                    delegate.hideLoading()
                }
            }
        }
    }
}
