/*
 * Callbacks through which the trends presenter hands a loaded page to its view.
 */
package app.cyrilix.de.cyrilix

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.PostInfo

interface SP0010VPDelegate : IDelegate {
    fun getTrendsSuccess(posts: List<PostInfo>)
}
