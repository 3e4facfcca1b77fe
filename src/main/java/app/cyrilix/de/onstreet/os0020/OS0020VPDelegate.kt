/*
 * View callbacks for OS0020VP: the loaded match, and the new follow state.
 */
package app.cyrilix.de.onstreet.os0020

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSMatchInfo

interface OS0020VPDelegate : IDelegate {
    fun getMatchSuccess(match: OSMatchInfo)
    fun followResult(isFollowed: Boolean)
}
