/*
 * Fills an invite record from one JSON object in its init block, setting every field from its
 * capitalised key, so the declared defaults are always replaced; a missing key gets the opt
 * default instead.
 */
package app.cyrilix.de.base.model

import org.json.JSONObject

class InviteFriendInfo(obj: JSONObject) {
    var requestId = 0
    var personId = 0
    var email = ""
    var requestStatus = 0
    var registred = false
    var requestOn = ""
    var registredOn = ""
    var requestOnTimeStamp : Double = 0.0
    init {
        requestId = obj.optInt("RequestId")
        personId = obj.optInt("PersonId")
        email = obj.optString("Email")
        // Unlike the opt reads, getInt throws JSONException when requestStatus is missing or not
        // numeric.
        requestStatus = obj.getInt("RequestStatus")
        registred = obj.optBoolean("Registred")
        requestOn = obj.optString("RequestOn")
        registredOn = obj.optString("RegistredOn")
        // optDouble gives NaN, not 0.0, when this key is missing or not numeric.
        requestOnTimeStamp = obj.optDouble("RequestOnTimeStamp")

    }
}
