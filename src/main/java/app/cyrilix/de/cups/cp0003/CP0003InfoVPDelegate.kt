/*
 * Callbacks CP0003InfoVP uses to hand each kind of row to the screen; the loading and message
 * callbacks come from IDelegate.
 */
package app.cyrilix.de.cups.cp0003

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.TitleValueInfo
import app.cyrilix.de.base.model.cups.CupInfo
import app.cyrilix.de.base.model.cups.CupsTitleValueInfo

interface CP0003InfoVPDelegate : IDelegate {
    fun getInfosSuccess(list: List<TitleValueInfo>)
    fun getTotalSuccess(list: List<CupsTitleValueInfo>)
    fun getTeamCupsSuccess(list: List<CupInfo>)
}
