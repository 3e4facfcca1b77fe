package app.cyrilix.de.base.model

import org.json.JSONObject

class InviteFriendInfo(obj: JSONObject) {
    var RequestId = 0
    var PersonId = 0
    var Email = ""
    var RequestStatus = 0
    var Registred = false
    var RequestOn = ""
    var RegistredOn = ""
    var RequestOnTimeStamp : Double = 0.0
    init {
        RequestId = obj.optInt("RequestId")
        PersonId = obj.optInt("PersonId")
        Email = obj.optString("Email")
        // Unlike the opt reads, getInt throws JSONException when RequestStatus is missing or not
        // numeric.
        RequestStatus = obj.getInt("RequestStatus")
        Registred = obj.optBoolean("Registred")
        RequestOn = obj.optString("RequestOn")
        RegistredOn = obj.optString("RegistredOn")
        // optDouble yields NaN, not 0.0, when the key is absent.
        RequestOnTimeStamp = obj.optDouble("RequestOnTimeStamp")

    }
}
