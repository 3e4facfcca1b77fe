/*
 * Callbacks, added to IDelegate, that report loaded match or sport data and a successful accept or
 * reject of a request.
 */
package app.cyrilix.de.onstreet

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSMatchInfo
import app.cyrilix.de.base.model.onstreet.OSSportInfo

interface OS0022VPDelegate : IDelegate{
    fun getMatchSuccess(osMatchInto: OSMatchInfo)
    fun getSportSuccess(osSportInto: OSSportInfo)
    fun rejectRequestSuccess()
    fun acceptRequestSuccess()
}
