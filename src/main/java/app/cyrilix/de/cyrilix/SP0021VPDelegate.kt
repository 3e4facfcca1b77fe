/*
 * Callbacks that SP0021VP makes on success: one delivers a parsed page with its more-pages flag
 * and next cursor, and the rest echo a row index.
 */
package app.cyrilix.de.cyrilix

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.SP0021ResultInfo

interface SP0021VPDelegate: IDelegate {
    fun getListSuccess(list: List<SP0021ResultInfo>, canLoadMore: Boolean, lastDate: Double)
    fun followProfileResponse(isFollowed: Boolean, index: Int)
    fun unFollowProfileResponse(isFollowed: Boolean, index: Int)
    fun removeFriendResponse(index: Int)
    fun acceptFriendReqSuccess(index: Int)
    fun rejectFriendReqSuccess(index: Int)
}
