/*
 * Presenter for the food-intake screen that wraps four Calorie service calls: a paged food search,
 * two ways to log eaten calories (a catalogued food with amount and unit, or a hand-typed title
 * with a calorie figure) and a paged list of the person's intake for a date. Each network callback
 * checks the response's success flag. Search results go back as raw JSON to a lambda, logging
 * calls end in onSuccess or onFailure, and the day list is parsed into models for the delegate.
 */
package app.cyrilix.de.health.calorie

import app.cyrilix.de.R
import app.cyrilix.de.base.model.health.CalorieReceivedInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.addReceivedCalorie
import app.cyrilix.de.base.network.services.addReceivedCalorieHandy
import app.cyrilix.de.base.network.services.searchFoods
import app.cyrilix.de.base.network.services.searchPersonReceived
import app.cyrilix.de.base.presenters.BaseViewPresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONArray
import org.json.JSONException

class CLR0003VP(private val controller: CLR0003FR, private val delegate: CLR0003VPDelegate) : BaseViewPresenter(delegate) {

    //region instances
    var pagenumber: Int = 1
    var canLoadMoreFeeds: Boolean = false
    //endregion

    //region get Search Foods
    @Throws(JSONException::class)
    fun searchFoods(text: String, onSuccess: (JSONArray) -> Unit) {

        // Sends the current pagenumber with a fixed scope of 0; nothing here advances pagenumber,
        // so a caller that pages must set it before calling.
        Services.Calorie().searchFoods(pagenumber = pagenumber, searchText = text, scopeIndex = 0) { result, error ->
            when (error) {

                //request succeeded
                null -> {
                    //status is true
                    if (result?.optBoolean("success")!!) {
                        onSuccess(result.getJSONArray("data"))
                    }
                    //status is false
                    else {
                        // A false flag and a failed request both give onSuccess an empty array, so
                        // to the caller they look the same as a search with no hits.
                        onSuccess(JSONArray())
                    }
                }

                //request failed
                else -> onSuccess(JSONArray())
            }
        }
    }
    //endregion

    //region add Received Calorie
    @Throws(JSONException::class)
    fun addReceivedCalorie(foodId: Int, value: String, unitId: Int, time: Int, forDate: String, onSuccess: () -> Unit, onFailure: () -> Unit) {

        // Logs a catalogued food, passing value through as a string without parsing it. Each
        // callback calls just one of onSuccess or onFailure, whether the request errors or the
        // server reports success false.
        Services.Calorie().addReceivedCalorie(foodId = foodId, value = value, unitId = unitId, time = time, forDate = forDate) { result, error ->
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

    //region add Received Calorie Handy
    @Throws(JSONException::class)
    fun addReceivedCalorieHandy(handyTitle: String, receivedCalorie: String, time: Int, forDate: String, onSuccess: () -> Unit, onFailure: () -> Unit) {

        // Same outcome rule as addReceivedCalorie, but the entry carries a hand-typed title and
        // calorie figure instead of a food id and unit.
        Services.Calorie().addReceivedCalorieHandy(handyTitle = handyTitle, receivedCalorie = receivedCalorie, time = time, forDate = forDate) { result, error ->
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

    //region get Calorie Received List
    fun getCalorieReceivedList(forDate: String) {

        // Fetches one page of the person's intake for forDate. hideLoading runs before the outcome
        // is checked, so the indicator is cleared on every branch, including the error branch.
        Services.Calorie().searchPersonReceived(pagenumber = pagenumber, forDate = forDate) { result, error ->
            delegate.hideLoading()
            when (error) {

                //request succeeded
                null -> {
                    //status is true
                    if (result?.optBoolean("success")!!) {

                        //get API data's
                        val data = result.getJSONArray("data")

                        //prepare Data Types
                        val calorieReceivedListType = object : TypeToken<CalorieReceivedInfo>() {}.type
                        val calorieReceivedListData = ArrayList<CalorieReceivedInfo>()

                        //convert json to model data
                        for (i in 0 until data.length()) {
                            // Each array element is turned back into a JSON string and parsed by a
                            // fresh Gson, so an array of 3 objects gives 3 models in the same
                            // order.
                            val date: CalorieReceivedInfo = Gson().fromJson<CalorieReceivedInfo>(data.get(i).toString(), calorieReceivedListType)
                            calorieReceivedListData.add(date)
                        }

                        //send data
                        delegate.presenterGetListSuccess(calorieReceivedListData)
                    }
                    //status is false
                    else {
                        // A false flag gives the delegate an empty list with no message, unlike
                        // the request-error branch below.
                        delegate.presenterGetListSuccess(ArrayList())
                    }
                }

                //request failed
                else -> {
                    delegate.presenterGetListSuccess(ArrayList())
                    // Only a failed request also shows the localized try-again message, after the
                    // empty list has been delivered.
                    delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "")
                }
            }
        }
    }
    //endregion

}
