/*
 * Callback the presenter uses to hand match detail items to its view.
 */
package app.cyrilix.de.cups.cp0002

import app.cyrilix.de.base.activity.IDelegate

interface CP0002InfoVPDelegate : IDelegate {
    fun getMatchDetailSuccess(details: List<Any>)
}
