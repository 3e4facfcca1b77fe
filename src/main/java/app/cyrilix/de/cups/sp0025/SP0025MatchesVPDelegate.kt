/*
 * Callback that the matches presenter uses to deliver a parsed page.
 */
package app.cyrilix.de.cups.sp0025

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.cups.MatchInfo

interface SP0025MatchesVPDelegate: IDelegate {
    fun getMatchesSuccess(list: List<MatchInfo>)
}
