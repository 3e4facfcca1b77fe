package app.cyrilix.de.base.model.cups

import java.io.Serializable

import org.json.JSONObject

class ManInfo : Serializable {

    var ManId : Int = 0
    var PositionTitle: String = ""
    var ShirtName : String = ""
    var Fullname : String = ""
    var PositionShortTitle : String = ""
    var ImageUrl : String = ""
    var PositionType : Int = 0
    var ShirtNumber : Int = 0
    var JoinOn : String = ""
    var LeftOn : String = ""

    constructor(obj: JSONObject) {
        ManId = obj.optInt("ManId")
        PositionTitle = obj.optString("PositionTitle")
        ShirtName = obj.optString("ShirtName")
        Fullname = obj.optString("Fullname")
        PositionShortTitle = obj.optString("PositionShortTitle")
        ImageUrl = obj.optString("ImageUrl")
        PositionType = obj.optInt("PositionType")
        ShirtNumber = obj.optInt("ShirtNumber")
        // Keep only the date part of ISO date-time values
        JoinOn = obj.optString("JoinOn").split("T")[0]
        // A missing key gives an empty string, which split returns as a single element, so index 0
        // never fails. A value without "T" is kept whole.
        LeftOn = obj.optString("LeftOn").split("T")[0]

    }
}
