/*
 * Callbacks that CLR0005VP invokes with its results. A null info means the response lacked
 * success, and the two counts come from Burned and Received.
 */
package app.cyrilix.de.health.calorie.clr0005

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.health.CaloriePhysicalLogInfo
import org.json.JSONException

interface CLR0005VPDelegate : IDelegate {
    @Throws(JSONException::class)
    fun presenterGetCInfoSuccess(cInfo: CaloriePhysicalLogInfo?)

    fun presenterGetCalorieBRSuccess(burned: Int, received: Int)
}
