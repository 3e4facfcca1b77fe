package app.cyrilix.de.base.model.cups

import org.json.JSONObject
import java.io.Serializable

/**
 * Every key is optional. A missing number reads as 0 and a missing string as "", so parsing never
 * throws JSONException.
 */
class MatchLineupInfo(obj: JSONObject) : Serializable {
     var PositionOrder: Int = 0
     var PositionId: Int = 0
     var ManFullname: String = ""
     var ShirtName: String = ""
     var PositionTitle: String = ""
     var ManImage: String = ""
     var PositionShortTitle: String = ""
     var ManId: Int = 0
     var ShirtNumber: String = ""

    init {
        this.PositionOrder  = obj.optInt("PositionOrder")
        this.PositionId  = obj.optInt("PositionId")
        this.ManFullname  = obj.optString("ManFullname")
        this.ShirtName  = obj.optString("ShirtName")
        this.PositionTitle  = obj.optString("PositionTitle")
        this.ManImage  = obj.optString("ManImage")
        this.PositionShortTitle  = obj.optString("PositionShortTitle")
        this.ManId  = obj.optInt("ManId")
        // Kept as text, not parsed to a number.
        this.ShirtNumber  = obj.optString("ShirtNumber")
    }
}
