/*
 * Callbacks through which SP0011VP returns parsed sports lists to its screen, one per request.
 */
package app.cyrilix.de.cyrilix

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSSportInfo

import org.json.JSONException

interface SP0011VPDelegate: IDelegate {
  fun getSportsSuccess(sports: List<OSSportInfo>)

  @Throws(JSONException::class)
  fun personSports(sports: List<OSSportInfo>)
}
