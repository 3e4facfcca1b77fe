/*
 * Callback contract through which a presenter hands a loaded OSSportInfo back to its screen.
 */
package app.cyrilix.de.cyrilix.sp0028

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSSportInfo

interface SP0028VPDelegate : IDelegate {

    fun getSportSuccess(sport: OSSportInfo)


}
