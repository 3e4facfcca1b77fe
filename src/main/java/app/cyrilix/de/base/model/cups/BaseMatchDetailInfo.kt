/*
 * Builds a serializable record of one cup match from a JSON object by copying each key into a
 * same-named property in the init block. Numbers use optInt and text uses optString, so a missing
 * key leaves 0 or an empty string instead of throwing. The SerializedName annotations only matter
 * when Gson maps the class; this constructor reads the JSONObject directly. The class is open, so
 * subclasses can add their own fields.
 */
package app.cyrilix.de.base.model.cups

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import org.json.JSONObject

open class BaseMatchDetailInfo(obj: JSONObject): Serializable {

    var CupId = 0
    var SportId = 0
    var GroupName = ""
    var GroupTitle = ""
    var GroupLevel = 0
    var GroupStage = 0
    var MatchId = 0
    @SerializedName("TeamId") var teamId = 0
    var Result = 0
    var Federation = ""
    @SerializedName("TeamName") var teamName = ""
    @SerializedName("Logo") var logo = ""
    var MatchDate = ""
    var MatchTime = ""
    var Stadium = ""
    var StadiumId = 0
    var City = ""
    var WithTeam = 0
    var WithTeamName = ""
    var WithTeamLogo = ""
    var StageTitle = ""
    var UTC = ""

    /**
     * The property initializers above run first, so these assignments replace the defaults. A key
     * that is absent or not numeric leaves an Int property at 0.
     */
    init {
        CupId = obj.optInt("CupId")
        SportId = obj.optInt("SportId")
        GroupName = obj.optString("GroupName")
        GroupTitle = obj.optString("GroupTitle")
        GroupLevel = obj.optInt("GroupLevel")
        GroupStage = obj.optInt("GroupStage")
        MatchId = obj.optInt("MatchId")
        teamId = obj.optInt("TeamId")
        Result = obj.optInt("Result")
        MatchDate = obj.optString("MatchDate")
        MatchTime = obj.optString("MatchTime")
        teamName = obj.optString("TeamName")
        logo = obj.optString("Logo")
        StadiumId = obj.optInt("StadiumId")
        Stadium = obj.optString("Stadium")
        WithTeam = obj.optInt("WithTeam")
        WithTeamName = obj.optString("WithTeamName")
        WithTeamLogo = obj.optString("WithTeamLogo")
        StageTitle = obj.optString("StageTitle")
        UTC = obj.optString("UTC")
        City = obj.optString("City")
        Federation = obj.optString("Federation")
    }

}
