package app.cyrilix.de.base.model.cups

import app.cyrilix.de.base.enums.cups.MatchResultType
import app.cyrilix.de.base.enums.cups.SportTypes
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

/**
 * Only "Score" is required and throws JSONException when absent; every other key falls back to 0
 * or "" through the opt reads.
 */
class MatchInfo @Throws(JSONException::class) constructor(obj: JSONObject) : Serializable {
     var CupId: Int = 0
     var SportId: Int = 0
     var SportType : SportTypes = SportTypes.FOOTBALL//else get from {SportId}
     var GroupName: String = ""
     var GroupLevel: Int = 0
     var GroupStage: Int = 0
     var MatchId: Int = 0
     var TeamA: Int = 0
     var TeamB: Int = 0
     var Score: String = ""
     var TeamAScore: String = ""
     var TeamBScore: String = ""
     var Result: Int = 0
     var ResultType : MatchResultType = MatchResultType.NotReport //else get from {Result}
     var MatchDate: String = ""
     var MatchTime: String = ""
     var TeamATitle: String = ""
     var TeamBTitle: String = ""
     var StadiumId: Int = 0
     var Audience: Int = 0
     var Details: String = ""
     var TeamAName: String = ""
     var TeamBName: String = ""
     var Stadium: String = ""
     var UTC: String = ""
     var City: String = ""
     var TeamALogo: String = ""
     var TeamBLogo: String = ""
     var Federation: String = ""
     var TeamATrueName: String = ""
     var TeamBTrueName: String = ""
     var CupTitle: String = ""
     var Show : Boolean = false
     var CupLogo: String = ""
     var SportLinkName: String = ""
     var PlayerAImageUrl: String = ""
     var PlayerBImageUrl: String = ""
     var PlayerAName: String = ""
     var PlayerBName: String = ""
     var PlayerA: Int = 0
     var PlayerB: Int = 0

    init {
        this.CupId = obj.optInt("CupId")
        this.SportId  = obj.optInt("SportId")
        // Derived from SportId, so this must stay after SportId is read.
        this.SportType  = SportTypes.valueOf(this.SportId)
        this.GroupName  = obj.optString("GroupName")
        this.GroupLevel  = obj.optInt("GroupLevel")
        this.GroupStage  = obj.optInt("GroupStage")
        this.MatchId  = obj.optInt("MatchId")
        this.TeamA  = obj.optInt("TeamA")
        this.TeamB  = obj.optInt("TeamB")
        this.Result  = obj.optInt("Result")
        // Derived from Result, so this must stay after Result is read.
        this.ResultType  = MatchResultType.valueOf(this.Result)
        // keep only the date part before the "T"
        this.MatchDate  = obj.optString("MatchDate").split("T")[0]
        this.MatchTime  = obj.optString("MatchTime")
        this.TeamATitle  = obj.optString("TeamATitle")
        this.TeamBTitle  = obj.optString("TeamBTitle")
        this.StadiumId  = obj.optInt("StadiumId")
        this.Audience  = obj.optInt("Audience")
        this.Details  = obj.optString("Details")
        this.TeamAName  = obj.optString("TeamAName")
        this.TeamBName  = obj.optString("TeamBName")
        this.Stadium  = obj.optString("Stadium")
        this.UTC  = obj.optString("UTC")
        this.City  = obj.optString("City")
        this.TeamALogo  = obj.optString("TeamALogo")
        this.TeamBLogo  = obj.optString("TeamBLogo")
        this.Federation  = obj.optString("Federation")
        this.TeamATrueName  = obj.optString("TeamATrueName")
        this.TeamBTrueName  = obj.optString("TeamBTrueName")
        this.CupTitle  = obj.optString("CupTitle")
        // Never read from the JSON; every parsed match starts with false.
        this.Show  = false
        this.CupLogo  = obj.optString("CupLogo")
        this.SportLinkName  = obj.optString("SportLinkName")
        this.PlayerAImageUrl  = obj.optString("PlayerAImageUrl")
        this.PlayerBImageUrl  = obj.optString("PlayerBImageUrl")
        this.PlayerAName  = obj.optString("PlayerAName")
        this.PlayerBName  = obj.optString("PlayerBName")
        this.PlayerA  = obj.optInt("PlayerA")
        this.PlayerB  = obj.optInt("PlayerB")

        // a side written as "x:y" carries a second score shown in brackets
        val scores = obj.getString("Score").split(" - ")
        // Score must contain " - ", or scores[1] is out of range; if either side has ":", both
        // must. Example: "2:4 - 1:3" gives Score "2 (4 - 3) 1", TeamAScore "2 (4)" and TeamBScore
        // "1 (3)".
        if (scores[0].contains(":") || scores[1].contains(":")) {
            val a = scores[0].split(":")
            val b = scores[1].split(":")
            this.Score = a[0] + " (" + a[1] + " - " + b[1] + ") " + b[0]
            this.TeamAScore = a[0] + " (" + a[1] + ")"
            this.TeamBScore = b[0] + " (" + b[1] + ")"
        } else {
            // A plain score is kept as sent; "1 - 0" gives TeamAScore "1" and TeamBScore "0".
            this.Score = obj.getString("Score")
            this.TeamAScore = scores[0]
            this.TeamBScore = scores[1]
        }
    }
}
