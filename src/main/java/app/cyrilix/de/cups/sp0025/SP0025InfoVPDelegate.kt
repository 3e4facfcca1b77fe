/*
 * Callback the match detail presenter uses to deliver parsed details.
 */
package app.cyrilix.de.cups.sp0025

import app.cyrilix.de.base.activity.IDelegate

interface SP0025InfoVPDelegate : IDelegate {

    fun getMatchDetailSuccess(details: List<Any>)

}
