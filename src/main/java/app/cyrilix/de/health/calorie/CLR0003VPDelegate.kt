/*
 * Callback through which the intake presenter delivers a day's entries, empty on failure.
 */
package app.cyrilix.de.health.calorie

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.health.CalorieReceivedInfo

interface CLR0003VPDelegate : IDelegate {
    fun presenterGetListSuccess(items: List<CalorieReceivedInfo>)
}
