/*
 * Callbacks through which the standings presenter hands flattened standings and cup tree lists to
 * its view.
 */
package app.cyrilix.de.cups.cp0004

import app.cyrilix.de.base.activity.IDelegate

import org.json.JSONException

interface  CP0004StandingVPDelegate: IDelegate {

    @Throws(JSONException::class)
    fun getStandingSuccess(standingList: List<Any>)
    fun getCupTreeSuccess(cupTreesList: List<Any>)
}
