package app.cyrilix.de.base.model

import app.cyrilix.de.base.enums.NotificationType
import org.json.JSONObject

class NotificationInfo(obj: JSONObject) {
    var notificationId = 0
    var personId = 0
    var who = 0
    var personAvatar = ""
    var personLinkname = ""
    var personFullname = ""
    var gender = true
    var createdOn = ""
    var viewedOn = ""
    var notifyType = NotificationType.LikePost
    var data = JSONObject()
    var createdOnTimeStamp : Double = 0.0
    init {
        notificationId = obj.optInt("NotificationId")
        personId = obj.optInt("PersonId")
        personAvatar = obj.optString("PersonAvatar")
        personLinkname = obj.optString("PersonLinkname")
        personFullname = obj.optString("PersonFullname")
        who = obj.optInt("Who")
        // A missing gender reads as false, replacing the default of true.
        gender = obj.optBoolean("Gender")
        createdOn = obj.optString("CreatedOn")
        viewedOn = obj.optString("ViewedOn")
        // A missing notifyType is passed on as 0.
        notifyType = NotificationType.valueOf(obj.optInt("NotifyType"))
        // Throws when data is missing or its text is not a JSON object.
        data = JSONObject(obj.getString("Data"))
        // optDouble yields NaN when the key is absent.
        createdOnTimeStamp = obj.optDouble("CreatedOnTimeStamp")
    }
}
