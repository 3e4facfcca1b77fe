/*
 * Callbacks the search presenter needs: the latest search id for discarding stale responses, and
 * parsed results.
 */
package app.cyrilix.de.cyrilix.sp0022

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.SearchResultInfo

interface SP0022ListVPDelegate : IDelegate {
    fun lastSearchId(): Int
    fun searchSuccess(results: List<SearchResultInfo>)
}
