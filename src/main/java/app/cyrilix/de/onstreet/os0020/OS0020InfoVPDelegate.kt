/*
 * Callback through which OS0020InfoVP hands a parsed sport back to its view.
 */
package app.cyrilix.de.onstreet.os0020

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSSportInfo

interface OS0020InfoVPDelegate : IDelegate {
    fun getSportSuccess(osSportInto: OSSportInfo)
}
