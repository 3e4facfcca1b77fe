/*
 * Presenter for searching locations and adding a chosen location. Each method calls a
 * Services.Search extension and turns its callback into delegate calls. A transport error shows
 * the generic try-again message from the controller's strings. A response whose success flag is
 * false goes to the inherited handleError. Otherwise the result is passed on. The searchId given
 * to search is not sent to the server; it is handed back unchanged with the results.
 */
package app.cyrilix.de.base.presenters

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.BA0016AC
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.LocationSearchResultInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.addSearchLocation
import app.cyrilix.de.base.network.services.searchLocations
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class BA0016VP(
    private val controller: BA0016AC,
    private val delegate: BA0016VPDelegate
) : BaseViewPresenter(delegate) {

    fun search(searchText: String, searchId: Int) {
        // The searchText is forwarded as-is, with no trimming or length check.
        Services.Search().searchLocations(searchText) { response, error ->
            if (error != null) {
                delegate.showMessage(
                    controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                    "",
                    MessageType.Error
                )
            } else if (response?.optBoolean("success")!!) {
                val data = response.optJSONArray("data")
                if (data != null) {
                    // The anonymous TypeToken subclass keeps the generic
                    // List<LocationSearchResultInfo> type, which erasure would otherwise lose, so
                    // Gson builds typed elements rather than maps.
                    val listType = object : TypeToken<List<LocationSearchResultInfo>>() {}.type
                    val searchResultList = Gson().fromJson<List<LocationSearchResultInfo>>(
                        data.toString(),
                        listType
                    )
                    delegate.presenterSearchSuccess(searchId, searchResultList)
                } else {
                    // Only a missing or non-array data field reaches this warning. An empty array
                    // still goes to presenterSearchSuccess as an empty list.
                    delegate.showMessage("No Item Founded!", "", MessageType.Warning)
                }
            } else {
                handleError(response)
            }
        }
    }

    fun addSearchLocation(
        title: String,
        placeId: Int,
        lat: Double,
        lng: Double,
        isPrivate: Boolean,
        placeType: String,
        placeTypeId: Int,
        mapZoom: Float
    ) {
        // The map zoom and place type values are passed through unchanged with the coordinates.
        Services.Search().addSearchLocation(
            title,
            placeId,
            lat,
            lng,
            isPrivate,
            placeType,
            placeTypeId,
            mapZoom
        ) { response, error ->
            if (error != null) {
                delegate.showMessage(
                    controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                    "",
                    MessageType.Error
                )
                // addLocationResult is reported on every path: false on both failure branches and
                // true only on success.
                delegate.addLocationResult(false)
            } else if (response?.optBoolean("success")!!) {
                delegate.addLocationResult(true)
                delegate.hideLoading()
            } else {
                handleError(response)
                delegate.addLocationResult(false)
            }
        }
    }
}
