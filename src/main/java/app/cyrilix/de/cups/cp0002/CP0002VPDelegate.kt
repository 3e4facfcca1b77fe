/*
 * Delegate contract that receives a loaded event as APIEventInfo.
 */
package app.cyrilix.de.cups.cp0002

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.cups.APIEventInfo

interface CP0002VPDelegate : IDelegate {
    fun getEventSuccess(event : APIEventInfo)
}
