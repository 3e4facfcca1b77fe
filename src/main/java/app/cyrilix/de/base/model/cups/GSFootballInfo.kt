/*
 * Extends MDFootballInfo with standings counts read from the same JSON object. The superclass init
 * runs before this one.
 */
package app.cyrilix.de.base.model.cups

import com.google.gson.annotations.SerializedName

import org.json.JSONObject

class GSFootballInfo(obj: JSONObject) : MDFootballInfo(obj) {

    /**
     * Not read from JSON, so it stays 0 after construction.
     */
    var position = 0
    @SerializedName("Played") var played = 0
    @SerializedName("Win") var win = 0
    @SerializedName("Lose") var lose = 0
    @SerializedName("Draw") var draw = 0
    @SerializedName("GoalDiff") var goalDiff = 0

    init {
        played = obj.optInt("Played")
        win = obj.optInt("Win")
        lose = obj.optInt("Lose")
        draw = obj.optInt("Draw")
        goalDiff = obj.optInt("GoalDiff")
    }
}
