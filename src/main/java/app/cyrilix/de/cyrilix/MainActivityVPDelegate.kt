/*
 * Callback MainActivityVP uses to hand back successful person info.
 */
package app.cyrilix.de.cyrilix

import app.cyrilix.de.base.activity.IDelegate

import org.json.JSONObject

interface MainActivityVPDelegate: IDelegate {
    fun getPersonInfoSuccess(personInfo: JSONObject)
}
