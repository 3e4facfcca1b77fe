/*
 * Callbacks through which SP0026InfoVP hands parsed results to its view, one for each of its three
 * requests.
 */
package app.cyrilix.de.cups.sp0026

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.cups.CupInfo
import app.cyrilix.de.base.model.cups.CupsTitleValueInfo

interface SP0026InfoVPDelegate : IDelegate {
    fun getInfosSuccess(list: List<Any>)

    fun getTotalSuccess(list: List<CupsTitleValueInfo>)

    fun getTeamCupsSuccess(list: List<CupInfo>)
}
