package app.cyrilix.de.base.model.cups

import java.io.Serializable

import org.json.JSONObject

/**
 * Any missing key leaves its field at 0 or an empty string, so a partial event object still
 * builds.
 */
class MatchEventInfo : Serializable {
    var ManId = 0
    var EventTime : String = ""
    var EventDescription : String = ""
    var EventTitle : String = ""
    var SubEventTitle : String  = ""
    var TargetPlayerImage : String = ""
    var TargetPlayerName : String = ""
    var MatchEventId : Int = 0
    var TargetTeamId : Int = 0
    var TargetTeamLogo : String = ""
    var RoundTypeTitle : String = ""
    var EventLogo : String = ""

    constructor(obj: JSONObject) {
        ManId = obj.optInt("ManId")
        // Unlike the dates in ManInfo, the time is kept exactly as sent, with no splitting.
        EventTime = obj.optString("EventTime")
        EventDescription = obj.optString("EventDescription")
        EventTitle = obj.optString("EventTitle")
        SubEventTitle = obj.optString("SubEventTitle")
        MatchEventId = obj.optInt("MatchEventId")
        TargetPlayerImage = obj.optString("TargetPlayerImage")
        TargetPlayerName = obj.optString("TargetPlayerName")
        TargetTeamLogo = obj.optString("TargetTeamLogo")
        RoundTypeTitle = obj.optString("RoundTypeTitle")
        EventLogo = obj.optString("EventLogo")
        TargetTeamId = obj.optInt("TargetTeamId")

    }


}
