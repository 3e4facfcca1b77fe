package app.cyrilix.de.base.model

import org.json.JSONObject

class RelatedUserInfo (obj:JSONObject) {
    var followerId: Int
    var personId: Int
    var actionBy: Int
    var action: Int
    var createdOn: String=""
    var createdOnTimeStamp: Double

    init {
        followerId = obj.optInt("FollowerId")
        personId = obj.optInt("PersonId")
        actionBy = obj.optInt("ActionBy")
        // Unlike the opt calls, which fall back to 0, "" or NaN, getInt throws JSONException when
        // action is missing or not numeric.
        action = obj.getInt("Action")
        createdOn = obj.optString("CreatedOn")
        createdOnTimeStamp = obj.optDouble("CreatedOnTimeStamp")
    }
}
