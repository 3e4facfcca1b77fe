/*
 * Receives the presenter's flat standings rows; the loading and message callbacks are inherited
 * from IDelegate.
 */
package app.cyrilix.de.cups.sp0038

import app.cyrilix.de.base.activity.IDelegate

interface SP0038StandingVPDelegate : IDelegate {
    fun getStandingSuccess(list: List<Any>)
}
