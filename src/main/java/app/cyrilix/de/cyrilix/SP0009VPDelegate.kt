/*
 * Callbacks SP0009VP uses to deliver each stream page, follow-state changes for an adapter row,
 * and block results.
 */
package app.cyrilix.de.cyrilix

import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.presenters.BasePostActionsDelegate

interface SP0009VPDelegate: BasePostActionsDelegate {
    fun getStreamSuccess(postList: MutableList<PostInfo>)
    fun followProfileResponse(isFollowed: Boolean, adapterPosition: Int)
    fun blockProfileRequestResponse(status: Int)
}
