package app.cyrilix.de.cups.sp0038

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.cups.CupsTitleValueInfo

/**
 * Callback through which the totals presenter hands parsed items to the fragment.
 */
interface SP0038InfoVPDelegate: IDelegate {

    fun getTotalSuccess(infos: List<CupsTitleValueInfo>)

}
