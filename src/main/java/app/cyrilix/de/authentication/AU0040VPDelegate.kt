/*
 * Callbacks AU0040VP uses to hand invitation results back to the screen, beyond the loading and
 * message methods of IDelegate.
 */
package app.cyrilix.de.authentication

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.InviteFriendInfo

interface AU0040VPDelegate : IDelegate {
    fun getInvitatedSuccess(invitedFriends: List<InviteFriendInfo>, lastDate: Double, canLoadMore: Boolean, remained: Int)
    fun invitationSuccess()
    fun invitationCancelationSuccess(requestId: Int)
}
