/*
 * Callback through which SP0024MatchesVP delivers a parsed page of matches.
 */
package app.cyrilix.de.cups.sp0024

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.cups.MatchInfo

interface SP0024StadiumVPDelegate : IDelegate {
    fun getMatchesSuccess(list: List<MatchInfo>)
}
