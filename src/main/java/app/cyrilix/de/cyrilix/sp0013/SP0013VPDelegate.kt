/*
 * Callbacks for SP0013VP, one per request. They receive raw personInfo JSON, an invite string,
 * which may be empty, a boolean new state, or an Int status.
 */
package app.cyrilix.de.cyrilix.sp0013

import app.cyrilix.de.base.activity.IDelegate

import org.json.JSONObject

interface SP0013VPDelegate: IDelegate {
    fun getPersonInfoSuccess(personInfo: JSONObject)
    fun getInviteMessageSuccess(inviteMessage: String)
    fun followProfileResponse(isFollowed: Boolean)
    fun likeProfileResponse(isLiked: Boolean)
    fun blockProfileRequestResponse(status: Int)
    fun friendRequestResponse(status: Int)
}
