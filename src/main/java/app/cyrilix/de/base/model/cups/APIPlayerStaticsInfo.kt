/*
 * Holds one player's match statistics read from a JSON object. Counters are Ints that read 0 when
 * absent, while rating and goalsPrevented are Doubles that read NaN when absent.
 */
package app.cyrilix.de.base.model.cups

import java.io.Serializable

import org.json.JSONObject

class APIPlayerStaticsInfo(jobj: JSONObject) : Serializable {
    /**
     * Totals and accurate counts are separate fields, so a ratio such as 40 accurate of 50 passes
     * giving 0.8 has to guard against totalPass being 0.
     */
    var totalPass:Int = jobj.optInt("totalPass")
    var accuratePass:Int = jobj.optInt("accuratePass")
    var totalLongBalls:Int = jobj.optInt("totalLongBalls")
    var accurateLongBalls:Int = jobj.optInt("accurateLongBalls")
    var duelLost:Int = jobj.optInt("duelLost")
    var duelWon:Int = jobj.optInt("duelWon")
    var challengeLost:Int = jobj.optInt("challengeLost")
    var totalClearance:Int = jobj.optInt("totalClearance")
    var errorLeadToAGoal:Int = jobj.optInt("errorLeadToAGoal")
    var wasFouled:Int = jobj.optInt("wasFouled")
    var savedShotsFromInsideTheBox:Int = jobj.optInt("savedShotsFromInsideTheBox")
    var saves:Int = jobj.optInt("saves")
    var punches:Int = jobj.optInt("punches")
    var totalKeeperSweeper:Int = jobj.optInt("totalKeeperSweeper")
    var accurateKeeperSweeper:Int = jobj.optInt("accurateKeeperSweeper")
    var minutesPlayed:Int = jobj.optInt("minutesPlayed")
    var touches:Int = jobj.optInt("touches")
    /**
     * A player with no rating gets NaN rather than 0, so every comparison with it is false and
     * sums or averages need an isNaN check.
     */
    var rating:Double = jobj.optDouble("rating")
    var possessionLostCtrl:Int = jobj.optInt("possessionLostCtrl")
    var goalsPrevented:Double = jobj.optDouble("goalsPrevented")
}
