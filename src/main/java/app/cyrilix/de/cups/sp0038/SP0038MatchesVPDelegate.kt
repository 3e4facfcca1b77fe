package app.cyrilix.de.cups.sp0038

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.cups.MatchInfo

/**
 * Callback through which the matches presenter hands each parsed page to the fragment.
 */
interface SP0038MatchesVPDelegate: IDelegate {

    fun getMatchesSuccess(list: List<MatchInfo>)

}
