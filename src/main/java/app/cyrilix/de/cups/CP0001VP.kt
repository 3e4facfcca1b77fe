/*
 * Fetches sports, categories and events from the Cups service and passes parsed results to a
 * CP0001VPDelegate. Each public method starts an asynchronous request through Services.Cups() and
 * does its work in the callback. On error the callback shows a localized error message; otherwise,
 * when the response's "success" flag is true, it reads the JSON "data" array and builds a model
 * object from each element. Every callback ends with hideLoading on the delegate, so callers are
 * expected to show a loading state first. The context only supplies the error string, and no state
 * is kept between calls.
 */
package app.cyrilix.de.cups

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.APICategoryInfo
import app.cyrilix.de.base.model.cups.APIEventInfo
import app.cyrilix.de.base.model.cups.APISportInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getAPICategories
import app.cyrilix.de.base.network.services.getAPIEventsByCategory
import app.cyrilix.de.base.network.services.getAPIEventsByDate
import app.cyrilix.de.base.network.services.getAPISports
import app.cyrilix.de.base.presenters.BaseViewPresenter

import org.json.JSONObject

class CP0001VP(private val context: Context, private val delegate: CP0001VPDelegate): BaseViewPresenter(delegate) {

    fun getAPISports() {
        Services.Cups().getAPISports { result, error ->
            val sports = ArrayList<APISportInfo>()

            if (error != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                // The empty list is still delivered here, so the screen receives a result even
                // when the request failed.
                delegate.getAPISportsSuccess(sports)
            }
            else {
                // optBoolean yields false when "success" is missing or not a boolean, and then
                // "data" is never read; getJSONArray throws if "data" is absent or not an array.
                if (result?.optBoolean("success")!!) {
                    val array = result.getJSONArray("data")
                    for (i in 0 until array.length()) {
                        array.getJSONObject(i).let { item ->
                            sports.add(APISportInfo(item))
                        }
                    }

                    delegate.getAPISportsSuccess(sports)
                }
            }

            delegate.hideLoading()
        }
    }

    fun getCategories(sportId: Int) {
        Services.Cups().getAPICategories(sportId) { result, error ->
            val categories = ArrayList<APICategoryInfo>()
            if (error != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            }
            else {
                if (result?.optBoolean("success")!!) {
                    val array = result.getJSONArray("data")
                    for (i in 0 until array.length()) {
                        array.getJSONObject(i).let { item ->
                            categories.add(APICategoryInfo(item))
                        }
                    }
                    // Highest priority comes first; e.g. priorities 1, 5, 3 end up as 5, 3, 1.
                    categories.sortByDescending { item -> item.priority }
                }
            }

            delegate.hideLoading()
        }
    }

    /**
     * Only categoryId and date go to the request; sportId is used just to choose how each item is
     * parsed.
     */
    fun getAPIEventsByCategory(sportId: Int, categoryId: Int, date: String, section: Int) {
        Services.Cups().getAPIEventsByCategory(categoryId, date) { result, error ->
            val items = ArrayList<Any>()
            val events = ArrayList<APIEventInfo>()

            if (error != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            }
            else {
                if (result?.optBoolean("success")!!) {
                    val array = result.getJSONArray("data")
                    for (i in 0 until array.length()) {
                        array.getJSONObject(i).let { item ->
                            events.add(getEventInfo(sportId, item))
                        }
                    }
                    events.sortByDescending { item -> item.tournament.getInt("priority") }
                    // Each tournament is added once, followed by its events ordered by start time
                    for (event in events) {
                        // items mixes tournament JSONObjects with APIEventInfo objects, so only
                        // the JSONObject headers are compared. Example: a1 (start 20) and a2
                        // (start 10) in tournament 7 with priority 5, plus b1 in tournament 9 with
                        // priority 3, give items [tournament 7, a2, a1, tournament 9, b1].
                        val exists = items.any {
                            it is JSONObject && event.tournament.getInt("id") == it.getInt("id")
                        }
                        if (!exists) {
                            items.add(event.tournament)
                            events.filter { item -> item.tournament.getInt("id") == event.tournament.getInt("id") }.sortedBy { item -> item.startTimestamp }.forEach {
                                items.add(it)
                            }
                        }
                    }
                }
            }

            delegate.hideLoading()
        }
    }

    /**
     * Both branches build APIEventInfo from the raw item, so sportId 1 and every other id give the
     * same result.
     */
    private fun getEventInfo(sportId: Int, item: JSONObject): APIEventInfo {
        when (sportId) {
            1 -> {
                return APIEventInfo(item)
            }
            else -> {
                return APIEventInfo(item)
            }
        }
    }

    fun getAPIEventsByDate(sportId: Int, forDate: String) {
        Services.Cups().getAPIEventsByDate(sportId, forDate) { result, error ->
            val categories = ArrayList<APICategoryInfo>()
            val events = ArrayList<APIEventInfo>()

            if (error != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                // On error both lists are still delivered empty, so the caller always gets a result.
                delegate.getAPISuccess(categories, events)
            }
            else {
                if (result?.optBoolean("success")!!) {
                    val array = result.getJSONArray("data")
                    for (i in 0 until array.length()) {
                        array.getJSONObject(i).let { item ->
                            val event = getEventInfo(sportId, item)
                            // Categories come from each event's tournament.category and are
                            // deduplicated by id, keeping the first occurrence, so category order
                            // follows first appearance in the response.
                            val category = categories.firstOrNull { it.id == event.tournament.getJSONObject("category").getInt("id") }
                            if (category == null) {
                                categories.add(APICategoryInfo(event.tournament.getJSONObject("category")))
                            }
                            events.add(event)
                        }
                    }
                    // Only events are reordered here; the stable sort keeps response order among
                    // equal priorities, and categories stay in first-seen order.
                    events.sortByDescending { item -> item.tournament.getInt("priority") }
                    delegate.getAPISuccess(categories, events)
                }
            }

            delegate.hideLoading()
        }
    }
}
