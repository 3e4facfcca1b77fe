/*
 * Callbacks SP0049VP invokes on the view after a track list loads or a track is deleted.
 */
package app.cyrilix.de.health.funrun.sp0049

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.health.FunRunTrackInfo

interface SP0049VPDelegate : IDelegate {
    fun presenterGetTrackListSuccess(trackList: List<FunRunTrackInfo>)
    fun presenterDeleteSuccess(adapterPosition: Int)
}
