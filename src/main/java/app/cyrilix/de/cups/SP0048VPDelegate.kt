/*
 * These are the result callbacks the presenter uses, in addition to those inherited from
 * IDelegate.
 */
package app.cyrilix.de.cups

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSSportInfo

import org.json.JSONException

interface SP0048VPDelegate : IDelegate {
    fun getActiveCupsSuccess(cups: List<Any?>)
    fun getSportsSuccess(sports: MutableList<OSSportInfo>)
    @Throws(JSONException::class)
    fun personSports(sports: MutableList<OSSportInfo>)
}
