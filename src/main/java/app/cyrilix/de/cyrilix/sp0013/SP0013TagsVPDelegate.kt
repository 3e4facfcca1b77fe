/*
 * Callback contract for SP0013TagsVP; getWallSuccess receives each newly loaded page.
 */
package app.cyrilix.de.cyrilix.sp0013

import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.presenters.BasePostActionsDelegate

interface SP0013TagsVPDelegate : BasePostActionsDelegate {
    fun getWallSuccess(postInfos: MutableList<PostInfo>)
}
