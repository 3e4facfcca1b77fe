/*
 * Callback through which the single-match presenter delivers one parsed match.
 */
package app.cyrilix.de.cups.sp0025

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.cups.MatchInfo

interface SP0025VPDelegate: IDelegate {
    fun getMatchSuccess(match: MatchInfo)
}
