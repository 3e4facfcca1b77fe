/*
 * Callback contract through which SP0013WallVP hands over each freshly loaded page of posts.
 */
package app.cyrilix.de.cyrilix.sp0013

import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.presenters.BasePostActionsDelegate

interface SP0013WallVPDelegate : BasePostActionsDelegate {
    fun getListSuccess(postInfos: List<PostInfo>)
}
