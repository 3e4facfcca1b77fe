/*
 * Models one match event, built from a JSON object by key: its time, title and sub-title, target
 * player and team, logos and round title. Each field starts empty or 0, and optInt gives 0 for a
 * missing numeric key.
 */
package app.cyrilix.de.base.model.cups

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import org.json.JSONObject

class MatchEventInfo : Serializable {
    /**
     * The type is inferred as Int from the 0 initialiser, which matches the optInt read in the
     * constructor.
     */
    var ManId = 0
    @SerializedName("EventTime") var eventTime : String = ""
    var EventDescription : String = ""
    @SerializedName("EventTitle") var eventTitle : String = ""
    @SerializedName("SubEventTitle") var subEventTitle : String  = ""
    @SerializedName("TargetPlayerImage") var targetPlayerImage : String = ""
    @SerializedName("TargetPlayerName") var targetPlayerName : String = ""
    var MatchEventId : Int = 0
    @SerializedName("TargetTeamId") var targetTeamId : Int = 0
    var TargetTeamLogo : String = ""
    var RoundTypeTitle : String = ""
    @SerializedName("EventLogo") var eventLogo : String = ""

    /**
     * The keys are read in a different order from the declarations. This has no effect, because
     * each key is read on its own and no field depends on another.
     */
    constructor(obj: JSONObject) {
        ManId = obj.optInt("ManId")
        eventTime = obj.optString("EventTime")
        EventDescription = obj.optString("EventDescription")
        eventTitle = obj.optString("EventTitle")
        subEventTitle = obj.optString("SubEventTitle")
        MatchEventId = obj.optInt("MatchEventId")
        targetPlayerImage = obj.optString("TargetPlayerImage")
        targetPlayerName = obj.optString("TargetPlayerName")
        TargetTeamLogo = obj.optString("TargetTeamLogo")
        RoundTypeTitle = obj.optString("RoundTypeTitle")
        eventLogo = obj.optString("EventLogo")
        targetTeamId = obj.optInt("TargetTeamId")

    }


}
