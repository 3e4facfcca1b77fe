package app.cyrilix.de.base.model.cups

import org.json.JSONObject

class GSFootballInfo(obj: JSONObject) : MDFootballInfo(obj) {

    /**
     * Not read from JSON; stays 0 until a caller sets it.
     */
    var position = 0
    var Played = 0
    var Win = 0
    var Lose = 0
    var Draw = 0
    var GoalDiff = 0

    init {
        Played = obj.optInt("Played")
        Win = obj.optInt("Win")
        Lose = obj.optInt("Lose")
        Draw = obj.optInt("Draw")
        GoalDiff = obj.optInt("GoalDiff")
    }
}
