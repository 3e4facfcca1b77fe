package app.cyrilix.de.base.model.cups

import java.io.Serializable

import org.json.JSONObject

class CupsTitleValueInfo(obj: JSONObject) : Serializable{

    var Title = ""
    var Value = 0

    init {
        Title = obj.optString("Title")
        // A numeric string such as "12" becomes 12; other text reads as 0.
        Value = obj.optInt("Value")
    }
}
