/*
 * Holds one side's football match statistics, built from a JSON object. The base class constructor
 * reads its own part of the object first, then each counter here is read by its key. Any key that
 * is absent or not numeric leaves its counter at 0, so a partial payload still yields a usable
 * object.
 */
package app.cyrilix.de.base.model.cups

import com.google.gson.annotations.SerializedName

import org.json.JSONObject

open class MDFootballInfo : BaseMatchDetailInfo {
    @SerializedName("GoalFor") var goalFor: Int = 0
    @SerializedName("GoalAgainst") var goalAgainst: Int = 0
    @SerializedName("Point") var point: Int = 0
    @SerializedName("TotalShots") var totalShots: Int = 0
    @SerializedName("ShotsOnGoal") var shotsOnGoal: Int = 0
    @SerializedName("BallControlPercent") var ballControlPercent: Int = 0
    @SerializedName("Corners") var corners: Int = 0
    @SerializedName("Offside") var offside: Int = 0
    @SerializedName("Foal") var foal: Int = 0
    @SerializedName("YelloCard") var yelloCard: Int = 0
    @SerializedName("RedCard") var redCard: Int = 0
    @SerializedName("PenaltyFor") var penaltyFor: Int = 0
    /**
     * These three properties have no SerializedName, so Gson uses their capitalised property names
     * as the JSON keys, and those names match the keys read in the constructor.
     */
    var PenaltyAgainst: Int = 0
    var TotalGoalFor: Int = 0
    var TotalGoalAgainst: Int = 0
    @SerializedName("Passes") var passes: Int = 0
    @SerializedName("PassAccuracy") var passAccuracy: Int = 0

    /**
     * optInt also turns numeric strings into ints, so a value of "7" is stored as 7.
     */
    constructor(obj: JSONObject) : super(obj) {
        goalFor = obj.optInt("GoalFor")
        goalAgainst = obj.optInt("GoalAgainst")
        point = obj.optInt("Point")
        totalShots = obj.optInt("TotalShots")
        shotsOnGoal = obj.optInt("ShotsOnGoal")
        ballControlPercent = obj.optInt("BallControlPercent")
        corners = obj.optInt("Corners")
        offside = obj.optInt("Offside")
        foal = obj.optInt("Foal")
        yelloCard = obj.optInt("YelloCard")
        redCard = obj.optInt("RedCard")
        penaltyFor = obj.optInt("PenaltyFor")
        PenaltyAgainst = obj.optInt("PenaltyAgainst")
        TotalGoalFor = obj.optInt("TotalGoalFor")
        TotalGoalAgainst = obj.optInt("TotalGoalAgainst")
        passes = obj.optInt("Passes")
        passAccuracy = obj.optInt("PassAccuracy")
    }
}
