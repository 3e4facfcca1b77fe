/*
 * Delegate contract that receives the flattened event statistics list of groups and their items.
 */
package app.cyrilix.de.cups.cp0002

import app.cyrilix.de.base.activity.IDelegate

interface CP0002StaticsVPDelegate : IDelegate {
    fun getEventStaticsSuccess(statics: List<Any>)
}
