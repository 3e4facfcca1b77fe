/*
 * Callbacks from SP0051VP: a loaded track with its locations, a load that returned no track, and a
 * newly added track's id.
 */
package app.cyrilix.de.health.funrun.sp0049

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.health.FunRunLocationInfo
import app.cyrilix.de.base.model.health.FunRunTrackInfo

interface SP0051VPDelegate : IDelegate {
    fun presenterGetFullTrackSuccess(trackInfo: FunRunTrackInfo, locations: ArrayList<FunRunLocationInfo>)
    fun presenterGetFullTrackFailed()
    fun presenterAddSuccess(trackId: Int)
}
