/*
 * Adds the match-page callback to the shared post-action delegate events.
 */
package app.cyrilix.de.cups.sp0026

import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.presenters.BasePostActionsDelegate

interface SP0026MatchesVPDelegate : BasePostActionsDelegate {

    fun getMatchesSuccess(list: List<MatchInfo>)
}
