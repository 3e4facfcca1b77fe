/*
 * Presenter that loads one track with its recorded locations and uploads a new track with its
 * locations, passing results to SP0051VPDelegate. Both callbacks hide loading first; a transport
 * error shows a retry message, a false success flag goes to handleError, and a true one is parsed
 * with Gson and delivered to the delegate.
 */
package app.cyrilix.de.health.funrun.sp0049

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.health.FunRunLocationInfo
import app.cyrilix.de.base.model.health.FunRunTrackInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.addNewTrack
import app.cyrilix.de.base.network.services.getFullTrack
import app.cyrilix.de.base.presenters.BaseViewPresenter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SP0051VP(private val controller: SP0051FR, private val delegate: SP0051VPDelegate) : BaseViewPresenter(delegate) {

    fun getTrack(trackId: Int) {
        Services.FunRun().getFullTrack(trackId) { response, error ->
            delegate.hideLoading()
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "")
            } else if (response?.optBoolean("success")!!) {
                val data = response.optJSONObject("data")
                // A successful response can still lack data or its track entry; both cases show
                // the retry message and call presenterGetFullTrackFailed, and the labelled return
                // exits only this callback.
                if (data?.opt("track") == null) {
                    delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "")
                    delegate.presenterGetFullTrackFailed()
                    return@getFullTrack
                }
                val trackType = object : TypeToken<FunRunTrackInfo>() {}.type
                val trackInfo = Gson().fromJson<FunRunTrackInfo>(data.getJSONObject("track").toString(), trackType)
                // The locations array becomes an ArrayList to match the delegate's parameter type.
                val locationsType = object : TypeToken<ArrayList<FunRunLocationInfo>>() {}.type
                val locations = Gson().fromJson<ArrayList<FunRunLocationInfo>>(data.getJSONArray("locations").toString(), locationsType)
                delegate.presenterGetFullTrackSuccess(trackInfo!!, locations!!)
            } else {
                handleError(response)
            }
        }
    }

    fun addTrack(trackInfo: FunRunTrackInfo, locations: ArrayList<FunRunLocationInfo>) {
        Services.FunRun().addNewTrack(trackInfo, locations) { response, error ->
            delegate.hideLoading()
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            } else if (response?.optBoolean("success")!!) {
                // On success the server's id for the new track is read from data.TrackId and
                // passed on.
                delegate.presenterAddSuccess(response.getJSONObject("data").getInt("TrackId"))
            } else {
                handleError(response)
            }
        }
    }
}
