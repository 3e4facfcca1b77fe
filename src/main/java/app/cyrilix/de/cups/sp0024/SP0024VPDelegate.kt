/*
 * Contract through which a presenter hands a loaded StadiumInfo back to its view.
 */
package app.cyrilix.de.cups.sp0024

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.cups.StadiumInfo

interface SP0024VPDelegate : IDelegate {
    fun getStadiumSuccess(stadium: StadiumInfo)
}
