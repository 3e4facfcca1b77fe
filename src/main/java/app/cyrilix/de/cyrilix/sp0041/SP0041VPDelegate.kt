/*
 * Callback through which SP0041VP hands over each loaded page of posts.
 */
package app.cyrilix.de.cyrilix.sp0041

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.PostInfo

interface SP0041VPDelegate: IDelegate {
    fun getListSuccess(postInfos: List<PostInfo>)
}
