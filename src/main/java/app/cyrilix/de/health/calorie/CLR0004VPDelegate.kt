/*
 * Receives CLR0004VP's burned-calorie list, which is empty when the request or server fails.
 */
package app.cyrilix.de.health.calorie

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.health.CalorieBurnedInfo

interface CLR0004VPDelegate : IDelegate {
    fun presenterGetListSuccess(items: List<CalorieBurnedInfo>)
}
