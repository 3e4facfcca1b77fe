package app.cyrilix.de.base.model.cups

import org.json.JSONObject

/**
 * The superclass constructor runs first and reads the shared fields from the same object. Each key
 * below must match the JSON name exactly, spelling included, or the field silently stays 0.
 */
open class MDFootballInfo : BaseMatchDetailInfo {
    var GoalFor: Int = 0
    var GoalAgainst: Int = 0
    var Point: Int = 0
    var TotalShots: Int = 0
    var ShotsOnGoal: Int = 0
    var BallControlPercent: Int = 0
    var Corners: Int = 0
    var Offside: Int = 0
    var Foal: Int = 0
    var YelloCard: Int = 0
    var RedCard: Int = 0
    var PenaltyFor: Int = 0
    var PenaltyAgainst: Int = 0
    var TotalGoalFor: Int = 0
    var TotalGoalAgainst: Int = 0
    var Passes: Int = 0
    var PassAccuracy: Int = 0

    constructor(obj: JSONObject) : super(obj) {
        // optInt gives 0 for a missing or non-numeric key and truncates decimals, so 3.7 becomes
        // 3.
        GoalFor = obj.optInt("GoalFor")
        GoalAgainst = obj.optInt("GoalAgainst")
        Point = obj.optInt("Point")
        TotalShots = obj.optInt("TotalShots")
        ShotsOnGoal = obj.optInt("ShotsOnGoal")
        BallControlPercent = obj.optInt("BallControlPercent")
        Corners = obj.optInt("Corners")
        Offside = obj.optInt("Offside")
        Foal = obj.optInt("Foal")
        YelloCard = obj.optInt("YelloCard")
        RedCard = obj.optInt("RedCard")
        PenaltyFor = obj.optInt("PenaltyFor")
        PenaltyAgainst = obj.optInt("PenaltyAgainst")
        TotalGoalFor = obj.optInt("TotalGoalFor")
        TotalGoalAgainst = obj.optInt("TotalGoalAgainst")
        Passes = obj.optInt("Passes")
        PassAccuracy = obj.optInt("PassAccuracy")
    }
}
