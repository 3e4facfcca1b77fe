/*
 * Callback through which OS0012VP hands the person's sports to the view.
 */
package app.cyrilix.de.onstreet.team

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSSportInfo

interface OS0012VPDelegate : IDelegate {
    fun personSports(sports: List<OSSportInfo>)
}
