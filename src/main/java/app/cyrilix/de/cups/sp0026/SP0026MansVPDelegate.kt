/*
 * Receives each successfully parsed page of members from SP0026MansVP.
 */
package app.cyrilix.de.cups.sp0026

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.cups.ManInfo

interface SP0026MansVPDelegate : IDelegate {
    fun getMansSuccess(list: List<ManInfo>)
}
