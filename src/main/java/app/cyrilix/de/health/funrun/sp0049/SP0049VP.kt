/*
 * Presenter that loads and deletes fun-run tracks through Services.FunRun and reports the results
 * to SP0049VPDelegate. Each callback hides loading first, then branches three ways: a transport
 * error shows a retry message, a true success flag goes to the delegate's success method, and any
 * other response goes to handleError. The controller is used only to look up strings.
 */
package app.cyrilix.de.health.funrun.sp0049

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.health.FunRunTrackInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.deleteTrack
import app.cyrilix.de.base.network.services.getTrackList
import app.cyrilix.de.base.presenters.BaseViewPresenter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SP0049VP(private val controller: SP0049FR, private val delegate: SP0049VPDelegate) : BaseViewPresenter(delegate) {

    fun getTrackList() {
        Services.FunRun().getTrackList { response, error ->
            delegate.hideLoading()
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "")
            } else if (response?.optBoolean("success")!!) {
                val array = response.getJSONArray("data")
                // The anonymous TypeToken subclass keeps the generic list type at runtime, so Gson
                // builds FunRunTrackInfo objects rather than untyped maps.
                val listType = object : TypeToken<List<FunRunTrackInfo>>() {}.type
                val trackList = Gson().fromJson<List<FunRunTrackInfo>>(array.toString(), listType)
                delegate.presenterGetTrackListSuccess(trackList!!)
            } else {
                handleError(response)
            }
        }
    }

    /**
     * adapterPosition is never sent to the server; it is only handed back to
     * presenterDeleteSuccess.
     */
    fun deleteTrack(trackId: Int, adapterPosition: Int) {
        Services.FunRun().deleteTrack(trackId) { response, error ->
            delegate.hideLoading()
            if (error != null) {
                delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            } else if (response?.optBoolean("success")!!) {
                delegate.presenterDeleteSuccess(adapterPosition)
            } else {
                handleError(response)
            }
        }
    }
}
