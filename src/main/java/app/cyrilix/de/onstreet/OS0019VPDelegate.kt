/*
 * Receives the parsed cup list when a page loads successfully.
 */
package app.cyrilix.de.onstreet

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSCupInfo

interface OS0019VPDelegate : IDelegate{
    fun getCupsSuccess(teams: List<OSCupInfo>)
}
