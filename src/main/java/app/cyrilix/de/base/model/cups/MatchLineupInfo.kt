/*
 * Holds one lineup entry (a person, their shirt and their position) copied key by key from a JSON
 * object. Missing int keys become 0 and missing string keys become empty text, so construction
 * does not throw on absent fields.
 */
package app.cyrilix.de.base.model.cups

import com.google.gson.annotations.SerializedName

import org.json.JSONObject
import java.io.Serializable

class MatchLineupInfo(obj: JSONObject) : Serializable {
     var PositionOrder: Int = 0
     var PositionId: Int = 0
     @SerializedName("ManFullname") var manFullname: String = ""
     var ShirtName: String = ""
     @SerializedName("PositionTitle") var positionTitle: String = ""
     @SerializedName("ManImage") var manImage: String = ""
     var PositionShortTitle: String = ""
     var ManId: Int = 0
     var ShirtNumber: String = ""

    init {
        this.PositionOrder  = obj.optInt("PositionOrder")
        this.PositionId  = obj.optInt("PositionId")
        this.manFullname  = obj.optString("ManFullname")
        this.ShirtName  = obj.optString("ShirtName")
        this.positionTitle  = obj.optString("PositionTitle")
        this.manImage  = obj.optString("ManImage")
        this.PositionShortTitle  = obj.optString("PositionShortTitle")
        this.ManId  = obj.optInt("ManId")
        // ShirtNumber is read with optString rather than optInt, so non-numeric values pass
        // through unchanged.
        this.ShirtNumber  = obj.optString("ShirtNumber")
    }
}
