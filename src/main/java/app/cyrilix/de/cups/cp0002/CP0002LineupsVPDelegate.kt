/*
 * Adds the lineups result callback to IDelegate, where null means the fetch failed.
 */
package app.cyrilix.de.cups.cp0002

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.cups.APILineupsInfo

interface CP0002LineupsVPDelegate : IDelegate {
    fun getEventLineupsSuccess(lineups: APILineupsInfo?)
}
