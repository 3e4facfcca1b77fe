package app.cyrilix.de.cups.cp0004

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.cups.APIEventInfo

/**
 * The hasNextPage value decides whether reaching the list end fetches another page.
 */
interface CP0004EventsVPDelegate : IDelegate {
    /**
     * Delivers a loaded page of events for a season
     */
    fun getEventsSuccess(list: List<APIEventInfo>, hasNextPage: Boolean)
}
