package app.cyrilix.de.base.presenters

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.LocationSearchResultInfo

/**
 * Callbacks from BA0016VP: search results tagged with their searchId, and the add-location
 * outcome.
 */
interface BA0016VPDelegate : IDelegate {
    fun presenterSearchSuccess(searchId: Int, searchData: List<LocationSearchResultInfo>)

    fun addLocationResult(success: Boolean)
}
