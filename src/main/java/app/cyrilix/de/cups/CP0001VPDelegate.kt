/*
 * Callbacks through which CP0001VP hands parsed sports, and category and event lists, back to the
 * screen; lists may arrive empty after errors.
 */
package app.cyrilix.de.cups

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.cups.APICategoryInfo
import app.cyrilix.de.base.model.cups.APIEventInfo
import app.cyrilix.de.base.model.cups.APISportInfo

interface CP0001VPDelegate: IDelegate {

    fun getAPISportsSuccess(sports: List<APISportInfo>)

    fun getAPISuccess(categories: List<APICategoryInfo>, events: List<APIEventInfo>)

}
