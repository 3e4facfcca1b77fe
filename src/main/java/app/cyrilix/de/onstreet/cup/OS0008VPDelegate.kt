/*
 * The fragment side that receives the fetched sports from OS0008VP.
 */
package app.cyrilix.de.onstreet.cup

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSSportInfo

interface OS0008VPDelegate : IDelegate {
    fun personSports(sports: List<OSSportInfo>)
}
