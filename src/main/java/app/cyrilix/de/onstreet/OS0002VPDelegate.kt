/*
 * Callbacks through which OS0002VP reports a finished sport link or a loaded sports list.
 */
package app.cyrilix.de.onstreet

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSSportInfo

interface OS0002VPDelegate : IDelegate {
    fun addSportsSuccess()
    fun getSportsSuccess(sports: List<OSSportInfo>)
}
