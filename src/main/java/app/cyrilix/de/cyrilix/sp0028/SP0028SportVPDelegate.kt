/*
 * Callback contract through which the matches presenter delivers each parsed page.
 */
package app.cyrilix.de.cyrilix.sp0028

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.cups.MatchInfo

interface SP0028SportVPDelegate: IDelegate {

    fun getMatchesSuccess(list:MutableList<MatchInfo>)
}
