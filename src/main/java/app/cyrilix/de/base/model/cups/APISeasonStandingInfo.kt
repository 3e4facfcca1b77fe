/*
 * Parses a season standings JSON object into a Serializable table of rows, where each row wraps
 * its team in APITeamInfo alongside integer counts. tournament and tieBreakingRule keep the raw
 * JSON; they start empty and are replaced only when their key exists. getTournamentName reads from
 * the stored tournament object, so it depends on the constructor having copied it.
 */
package app.cyrilix.de.base.model.cups

import java.io.Serializable

import org.json.JSONObject

class APISeasonStandingInfo(obj: JSONObject) : Serializable {
    var id: Int
    var name: String
    var type: String
    var tieBreakingRule: JSONObject
    var tournament: JSONObject
    var updatedAtTimestamp: Int
    var rows: List<APISeasonStandingRowInfo>

    init {
        name = ""
        type = ""
        tieBreakingRule = JSONObject()
        tournament = JSONObject()

        id = obj.optInt("id")
        name = obj.optString("name")
        type = obj.optString("type")

        updatedAtTimestamp = obj.optInt("updatedAtTimestamp")

        val rows_json_array = obj.optJSONArray("rows")

        rows = if (rows_json_array != null) {
            Array(rows_json_array.length(),
                init = { i -> APISeasonStandingRowInfo(rows_json_array!!.getJSONObject(i)) }).toMutableList()
        } else
            ArrayList()

        // has is true even for a JSON null value, and getJSONObject then throws JSONException
        // rather than keeping the empty default.
        if (obj.has("tournament")) {
            tournament = obj.getJSONObject("tournament")

        }

        if (obj.has("tieBreakingRule")) {
            tieBreakingRule = obj.getJSONObject("tieBreakingRule")

        }
    }

    /**
     * Prefers uniqueTournament.name over the tournament's own name. When neither key is present,
     * getString throws JSONException, as it does for the empty default.
     */
    fun getTournamentName():String{
        if(tournament.has("uniqueTournament")){
            return tournament.getJSONObject("uniqueTournament").getString("name")
        }else{
            return tournament.getString("name")
        }
    }

    class APISeasonStandingRowInfo(obj: JSONObject) : Serializable {
        var team: APITeamInfo

        var promotion: JSONObject
        var position: Int
        var matches: Int
        var wins: Int
        var draws: Int
        var losses: Int
        var points: Int
        var scoresFor: Int
        var scoresAgainst: Int

        var id: Int

        init {
            promotion = JSONObject()
            team = APITeamInfo(obj.getJSONObject("team"))

            if (obj.has("promotion"))
                // A null or non-object promotion value leaves the empty JSONObject in place
                // instead of throwing.
                promotion = obj.optJSONObject("promotion") ?: promotion

            position = obj.optInt("position")
            matches = obj.optInt("matches")
            wins = obj.optInt("wins")
            scoresFor = obj.optInt("scoresFor")
            scoresAgainst = obj.optInt("scoresAgainst")

            id = obj.optInt("id")
            losses = obj.optInt("losses")
            draws = obj.optInt("draws")

            points = obj.optInt("points")
        }
    }
}
