package app.cyrilix.de.cups.sp0025

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.GalleryInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getMatchGallery
import app.cyrilix.de.base.presenters.BaseViewPresenter

/**
 * Requests gallery pages for one match and turns the JSON data array into GalleryInfo items.
 */
class SP0025GalleryVP(
    private val context: Context,
    private val delegate: SP0025GalleryVPDelegate
) : BaseViewPresenter(delegate) {

    var pageNumber = 0

    fun fetchData(cupId: Int, matchId: Int, groupName: String) {
        // The count goes up before the request. Starting from 0, the first call asks for page 1,
        // and a failed call takes it back, so the next call asks for the same page again.
        pageNumber++
        Services.Cups().getMatchGallery(cupId, matchId, groupName, pageNumber) { json, e ->
            when {
                e != null -> {
                    pageNumber--
                    delegate.showMessage(
                        context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                        "",
                        MessageType.Error
                    )
                    delegate.hideLoading()
                }
                json!!.optBoolean("success") -> {
                    val pictures = json.getJSONArray("data")
                    val gList = mutableListOf<GalleryInfo>()
                    for (i in 0 until pictures.length()) {
                        val galleryInfo = GalleryInfo(pictures.getJSONObject(i))
                        galleryInfo.isContent = true
                        gList.add(galleryInfo)
                    }
                    // hideLoading comes first, so the delegate's empty check no longer sees the
                    // progress marker.
                    delegate.hideLoading()
                    delegate.getDataSuccess(gList)
                }
                else -> {
                    pageNumber--
                    delegate.showMessage(
                        context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                        "",
                        MessageType.Error
                    )
                    delegate.hideLoading()
                }
            }
        }
    }

}
