/*
 * Receives the parsed match list when a page loads successfully.
 */
package app.cyrilix.de.onstreet

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSMatchInfo

interface OS0018VPDelegate : IDelegate{
    fun getMatchesSuccess(matches: List<OSMatchInfo>)
}
