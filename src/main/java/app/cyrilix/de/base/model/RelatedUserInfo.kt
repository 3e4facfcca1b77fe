package app.cyrilix.de.base.model

import org.json.JSONObject

class RelatedUserInfo (obj:JSONObject) {
    var FollowerId: Int
    var PersonId: Int
    var ActionBy: Int
    var Action: Int
    var CreatedOn: String=""
    var CreatedOnTimeStamp: Double

    init {
        FollowerId = obj.optInt("FollowerId")
        PersonId = obj.optInt("PersonId")
        ActionBy = obj.optInt("ActionBy")
        // Unlike the opt calls, which fall back to 0, "" or NaN, getInt throws JSONException when
        // Action is missing or not numeric.
        Action = obj.getInt("Action")
        CreatedOn = obj.optString("CreatedOn")
        CreatedOnTimeStamp = obj.optDouble("CreatedOnTimeStamp")
    }
}
