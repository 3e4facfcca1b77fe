/*
 * Presenter for the exercise screen that matches the intake presenter, with activities in place of
 * foods: a paged activity search, a paged list of calories burned on a date, and two ways to log
 * burned calories, by catalogued activity with an amount or by a free title with a calorie figure.
 * Search hands raw JSON to a lambda, logging calls end in onSuccess or onFailure, and the day list
 * becomes CalorieBurnedInfo models for the delegate.
 */
package app.cyrilix.de.health.calorie

import app.cyrilix.de.R
import app.cyrilix.de.base.model.health.CalorieBurnedInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.addBurnedCalorie
import app.cyrilix.de.base.network.services.addBurnedCalorieHandy
import app.cyrilix.de.base.network.services.searchActivities
import app.cyrilix.de.base.network.services.searchPersonBurned
import app.cyrilix.de.base.presenters.BaseViewPresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONArray
import org.json.JSONException

class CLR0004VP(private val controller: CLR0004FR, private val delegate: CLR0004VPDelegate) : BaseViewPresenter(delegate) {

    //region instances
    var pagenumber: Int = 1
    var canLoadMoreFeeds: Boolean = false
    //endregion

    //region get Search Activities
    @Throws(JSONException::class)
    fun searchActivities(text: String, onSuccess: (JSONArray) -> Unit) {

        // pagenumber goes out as it stands, because nothing here increments it, and the scope is
        // fixed at 0.
        Services.Calorie().searchActivities(pagenumber = pagenumber, searchText = text, scopeIndex = 0) { result, error ->
            when (error) {

                //request succeeded
                null -> {
                    //status is true
                    if (result?.optBoolean("success")!!) {
                        onSuccess(result.getJSONArray("data"))
                    }
                    //status is false
                    else {
                        // A false flag and a failed request both return an empty array, so the
                        // caller cannot tell a failure from an empty search.
                        onSuccess(JSONArray())
                    }
                }

                //request failed
                else -> onSuccess(JSONArray())
            }
        }
    }
    //endregion

    //region get Calorie Burned List
    fun getCalorieBurnedList(forDate: String) {

        // hideLoading is called before the outcome is inspected, so the indicator clears even when
        // the request fails.
        Services.Calorie().searchPersonBurned(pagenumber = pagenumber, forDate = forDate) { result, error ->
            delegate.hideLoading()
            when (error) {

                //request succeeded
                null -> {
                    //status is true
                    if (result?.optBoolean("success")!!) {

                        //get API data's
                        val data = result.getJSONArray("data")

                        //prepare Data Types
                        val calorieBurnedListType = object : TypeToken<CalorieBurnedInfo>() {}.type
                        val calorieBurnedListData = ArrayList<CalorieBurnedInfo>()

                        //convert json to model data
                        for (i in 0 until data.length()) {
                            // Each element is re-serialized with toString and parsed by a new Gson
                            // instance, so two JSON objects give two models in array order.
                            val date: CalorieBurnedInfo = Gson().fromJson<CalorieBurnedInfo>(data.get(i).toString(), calorieBurnedListType)
                            calorieBurnedListData.add(date)
                        }

                        //send data
                        delegate.presenterGetListSuccess(calorieBurnedListData)
                    }
                    //status is false
                    else {
                        // When the server reports failure, the delegate gets an empty list and no
                        // message.
                        delegate.presenterGetListSuccess(ArrayList())
                    }
                }

                //request failed
                else -> {
                    delegate.presenterGetListSuccess(ArrayList())
                    // A failed request also shows the localized try-again message, after the empty
                    // list is delivered.
                    delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "")
                }
            }
        }
    }
    //endregion

    //region add Burned Calorie
    @Throws(JSONException::class)
    fun addBurnedCalorie(activityId: Int, value: String, time: Int, forDate: String, onSuccess: () -> Unit, onFailure: () -> Unit) {

        // Unlike the intake logging call, this one sends no unit id, and value is forwarded as a
        // string. Each callback ends in one of onSuccess or onFailure.
        Services.Calorie().addBurnedCalorie(activityId = activityId, value = value, time = time, forDate = forDate) { result, error ->
            when (error) {

                //request succeeded
                null -> {
                    //status is true
                    if (result?.optBoolean("success")!!) {
                        onSuccess()
                    }
                    //status is false
                    else {
                        onFailure()
                    }
                }

                //request failed
                else -> onFailure()
            }
        }
    }
    //endregion

    //region add Burned Calorie Handy
    fun addBurnedCalorieHandy(handyTitle: String, burnedCalorie: String, time: Int, forDate: String, onSuccess: () -> Unit, onFailure: () -> Unit) {

        // Logs a hand-typed activity by title and calorie figure, with the same success-flag rule
        // as addBurnedCalorie.
        Services.Calorie().addBurnedCalorieHandy(handyTitle = handyTitle, burnedCalorie = burnedCalorie, time = time, forDate = forDate) { result, error ->
            when (error) {

                //request succeeded
                null -> {
                    //status is true
                    if (result?.optBoolean("success")!!) {
                        onSuccess()
                    }
                    //status is false
                    else {
                        onFailure()
                    }
                }

                //request failed
                else -> onFailure()
            }
        }
    }
    //endregion

}
