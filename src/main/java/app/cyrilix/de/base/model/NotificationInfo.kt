package app.cyrilix.de.base.model

import app.cyrilix.de.base.enums.NotificationType
import org.json.JSONObject

class NotificationInfo(obj: JSONObject) {
    var NotificationId = 0
    var PersonId = 0
    var Who = 0
    var PersonAvatar = ""
    var PersonLinkname = ""
    var PersonFullname = ""
    var Gender = true
    var CreatedOn = ""
    var ViewedOn = ""
    var NotifyType = NotificationType.LikePost
    var Data = JSONObject()
    var CreatedOnTimeStamp : Double = 0.0
    init {
        NotificationId = obj.optInt("NotificationId")
        PersonId = obj.optInt("PersonId")
        PersonAvatar = obj.optString("PersonAvatar")
        PersonLinkname = obj.optString("PersonLinkname")
        PersonFullname = obj.optString("PersonFullname")
        Who = obj.optInt("Who")
        // A missing Gender reads as false, replacing the default of true.
        Gender = obj.optBoolean("Gender")
        CreatedOn = obj.optString("CreatedOn")
        ViewedOn = obj.optString("ViewedOn")
        // A missing NotifyType is passed on as 0.
        NotifyType = NotificationType.valueOf(obj.optInt("NotifyType"))
        // Throws when Data is missing or its text is not a JSON object.
        Data = JSONObject(obj.getString("Data"))
        // optDouble yields NaN when the key is absent.
        CreatedOnTimeStamp = obj.optDouble("CreatedOnTimeStamp")
    }
}
