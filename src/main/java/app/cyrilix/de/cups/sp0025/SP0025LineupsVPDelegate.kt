/*
 * Callback through which the lineups presenter hands both teams' lists back.
 */
package app.cyrilix.de.cups.sp0025

import app.cyrilix.de.base.activity.IDelegate

interface SP0025LineupsVPDelegate : IDelegate {
    fun getMatchLineupsSuccess(listA: List<Any>, listB: List<Any>)
}
