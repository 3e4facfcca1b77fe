/*
 * Extends the shared post-action callbacks with the loaded post and the new follow state for a
 * list row.
 */
package app.cyrilix.de.cyrilix

import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.presenters.BasePostActionsDelegate

interface SP0039VPDelegate : BasePostActionsDelegate {
    abstract fun followProfileResponse(isFollowed: Boolean, adapterPosition: Int)
    abstract fun getPostSuccess(postInfo: PostInfo)
}
