/*
 * Builds a match record from one JSON object. The constructor copies each key into a field,
 * derives the sport and result enums from their numeric ids, and reshapes the raw date and score
 * strings for display. Keys read with optInt or optString become 0 or an empty string when absent.
 * "Score" is read with getString, so a missing score makes construction throw JSONException. The
 * SerializedName annotations give Gson the JSON key names for the camel-case fields, and
 * Serializable lets whole instances go through Java serialization.
 */
package app.cyrilix.de.base.model.cups

import com.google.gson.annotations.SerializedName

import app.cyrilix.de.base.enums.cups.MatchResultType
import app.cyrilix.de.base.enums.cups.SportTypes
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

class MatchInfo @Throws(JSONException::class) constructor(obj: JSONObject) : Serializable {
     @SerializedName("CupId") var cupId: Int = 0
     var SportId: Int = 0
     var SportType : SportTypes = SportTypes.FOOTBALL//else get from {SportId}
     @SerializedName("GroupName") var groupName: String = ""
     var GroupLevel: Int = 0
     var GroupStage: Int = 0
     @SerializedName("MatchId") var matchId: Int = 0
     @SerializedName("TeamA") var teamA: Int = 0
     @SerializedName("TeamB") var teamB: Int = 0
     @SerializedName("Score") var score: String = ""
     @SerializedName("TeamAScore") var teamAScore: String = ""
     @SerializedName("TeamBScore") var teamBScore: String = ""
     @SerializedName("Result") var result: Int = 0
     @SerializedName("ResultType") var resultType : MatchResultType = MatchResultType.NotReport //else get from {Result}
     @SerializedName("MatchDate") var matchDate: String = ""
     @SerializedName("MatchTime") var matchTime: String = ""
     var TeamATitle: String = ""
     var TeamBTitle: String = ""
     var StadiumId: Int = 0
     var Audience: Int = 0
     var Details: String = ""
     var TeamAName: String = ""
     var TeamBName: String = ""
     @SerializedName("Stadium") var stadium: String = ""
     var UTC: String = ""
     var City: String = ""
     @SerializedName("TeamALogo") var teamALogo: String = ""
     @SerializedName("TeamBLogo") var teamBLogo: String = ""
     var Federation: String = ""
     @SerializedName("TeamATrueName") var teamATrueName: String = ""
     @SerializedName("TeamBTrueName") var teamBTrueName: String = ""
     @SerializedName("CupTitle") var cupTitle: String = ""
     /**
      * Show has no JSON key, and init always sets it to false.
      */
     var Show : Boolean = false
     @SerializedName("CupLogo") var cupLogo: String = ""
     var SportLinkName: String = ""
     var PlayerAImageUrl: String = ""
     var PlayerBImageUrl: String = ""
     var PlayerAName: String = ""
     var PlayerBName: String = ""
     var PlayerA: Int = 0
     var PlayerB: Int = 0

    init {
        this.cupId = obj.optInt("CupId")
        this.SportId  = obj.optInt("SportId")
        // SportType is resolved only after SportId is assigned, because it is looked up from that
        // value; resultType and result below keep the same order.
        this.SportType  = SportTypes.valueOf(this.SportId)
        this.groupName  = obj.optString("GroupName")
        this.GroupLevel  = obj.optInt("GroupLevel")
        this.GroupStage  = obj.optInt("GroupStage")
        this.matchId  = obj.optInt("MatchId")
        this.teamA  = obj.optInt("TeamA")
        this.teamB  = obj.optInt("TeamB")
        this.result  = obj.optInt("Result")
        this.resultType  = MatchResultType.valueOf(this.result)
        // keep only the date part before the "T"
        this.matchDate  = obj.optString("MatchDate").split("T")[0]
        this.matchTime  = obj.optString("MatchTime")
        this.TeamATitle  = obj.optString("TeamATitle")
        this.TeamBTitle  = obj.optString("TeamBTitle")
        this.StadiumId  = obj.optInt("StadiumId")
        this.Audience  = obj.optInt("Audience")
        this.Details  = obj.optString("Details")
        this.TeamAName  = obj.optString("TeamAName")
        this.TeamBName  = obj.optString("TeamBName")
        this.stadium  = obj.optString("Stadium")
        this.UTC  = obj.optString("UTC")
        this.City  = obj.optString("City")
        this.teamALogo  = obj.optString("TeamALogo")
        this.teamBLogo  = obj.optString("TeamBLogo")
        this.Federation  = obj.optString("Federation")
        this.teamATrueName  = obj.optString("TeamATrueName")
        this.teamBTrueName  = obj.optString("TeamBTrueName")
        this.cupTitle  = obj.optString("CupTitle")
        this.Show  = false
        this.cupLogo  = obj.optString("CupLogo")
        this.SportLinkName  = obj.optString("SportLinkName")
        this.PlayerAImageUrl  = obj.optString("PlayerAImageUrl")
        this.PlayerBImageUrl  = obj.optString("PlayerBImageUrl")
        this.PlayerAName  = obj.optString("PlayerAName")
        this.PlayerBName  = obj.optString("PlayerBName")
        this.PlayerA  = obj.optInt("PlayerA")
        this.PlayerB  = obj.optInt("PlayerB")

        // a side written as "x:y" carries a second score shown in brackets
        val scores = obj.getString("Score").split(" - ")
        if (scores[0].contains(":") || scores[1].contains(":")) {
            val a = scores[0].split(":")
            val b = scores[1].split(":")
            // Example: "3:4 - 3:2" gives a = [3, 4] and b = [3, 2], so score becomes "3 (4 - 2)
            // 3", teamAScore "3 (4)" and teamBScore "3 (2)". The main figures stay outside and the
            // bracketed ones sit between them.
            this.score = a[0] + " (" + a[1] + " - " + b[1] + ") " + b[0]
            this.teamAScore = a[0] + " (" + a[1] + ")"
            this.teamBScore = b[0] + " (" + b[1] + ")"
        } else {
            // Without a colon the raw text is kept as is: "2 - 1" yields score "2 - 1", teamAScore
            // "2" and teamBScore "1".
            this.score = obj.getString("Score")
            this.teamAScore = scores[0]
            this.teamBScore = scores[1]
        }
    }
}
