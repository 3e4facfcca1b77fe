/*
 * Holds one title and integer value pair read from JSON. A missing Title gives an empty string and
 * a missing Value gives 0.
 */
package app.cyrilix.de.base.model.cups

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import org.json.JSONObject

class CupsTitleValueInfo(obj: JSONObject) : Serializable{

    @SerializedName("Title") var title = ""
    @SerializedName("Value") var value = 0

    init {
        title = obj.optString("Title")
        value = obj.optInt("Value")
    }
}
