/*
 * Callbacks the presenter uses to report submit success and fetched physical info, which is null
 * when absent.
 */
package app.cyrilix.de.health.calorie.clr0001

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.health.CaloriePhysicalLogInfo

interface CLR0001VPDelegate : IDelegate {
    fun presenterFormSubmitSuccess()
    fun presenterGetCInfoSuccess(cInfo: CaloriePhysicalLogInfo?)
}
