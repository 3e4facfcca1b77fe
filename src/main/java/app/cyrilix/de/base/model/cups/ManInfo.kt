/*
 * Models one squad member, copying id, names, position, shirt and image fields out of a JSON
 * object. Missing numeric keys give 0.
 */
package app.cyrilix.de.base.model.cups

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import org.json.JSONObject

class ManInfo : Serializable {

    var ManId : Int = 0
    @SerializedName("PositionTitle") var positionTitle: String = ""
    var ShirtName : String = ""
    @SerializedName("Fullname") var fullname : String = ""
    var PositionShortTitle : String = ""
    @SerializedName("ImageUrl") var imageUrl : String = ""
    var PositionType : Int = 0
    var ShirtNumber : Int = 0
    var JoinOn : String = ""
    var LeftOn : String = ""

    constructor(obj: JSONObject) {
        ManId = obj.optInt("ManId")
        positionTitle = obj.optString("PositionTitle")
        ShirtName = obj.optString("ShirtName")
        fullname = obj.optString("Fullname")
        PositionShortTitle = obj.optString("PositionShortTitle")
        imageUrl = obj.optString("ImageUrl")
        PositionType = obj.optInt("PositionType")
        ShirtNumber = obj.optInt("ShirtNumber")
        // Keep only the date part of ISO date-time values
        JoinOn = obj.optString("JoinOn").split("T")[0]
        // As with JoinOn, a value with no T is kept whole and an empty value stays empty, because
        // split always returns at least one element and so index 0 always exists.
        LeftOn = obj.optString("LeftOn").split("T")[0]

    }
}
