/*
 * Builds a Serializable team model from JSON. Scalar fields use org.json defaults when absent, and
 * sport is always constructed from the "sport" object. Category and country are optional wrappers,
 * while tournament, manager and venue keep raw JSON that starts empty. getTournamentName reads the
 * stored tournament, so a team parsed without one has no name to return.
 */
package app.cyrilix.de.base.model.cups

import java.io.Serializable

import org.json.JSONObject

class APITeamInfo(obj: JSONObject) : Serializable {
    var id: Int
    var name: String
    var slug: String
    var shortName: String
    var fullName: String
    var gender: String

    var tournament: JSONObject
    var manager: JSONObject
    var venue: JSONObject

    var sport: APISportInfo
    var category: APICategoryInfo? = null
    var country: APIEventInfo.APICountryInfo? = null

    init {
        name = ""
        slug = ""
        shortName = ""
        fullName = ""
        gender = ""

        tournament = JSONObject()
        manager = JSONObject()
        venue = JSONObject()


        id = obj.optInt("id")
        name = obj.optString("name")
        slug = obj.optString("slug")
        shortName = obj.optString("shortName")
        fullName = obj.optString("fullName")
        gender = obj.optString("gender")

        sport = APISportInfo(obj.optJSONObject("sport"))

        // Category and country stay null when their keys are absent or null.
        obj.optJSONObject("category")?.let { category = APICategoryInfo(it) }

        obj.optJSONObject("country")?.let { country = APIEventInfo.APICountryInfo(it) }

        // has is true for a JSON null value too, and in that case getJSONObject throws; the same
        // holds for manager and venue below.
        if (obj.has("tournament")) {
            tournament = obj.getJSONObject("tournament")

        }

        if (obj.has("manager")) {
            manager = obj.getJSONObject("manager")

        }

        if (obj.has("venue")) {
            venue = obj.getJSONObject("venue")

        }
    }

    /**
     * Same lookup as in APISeasonStandingInfo: uniqueTournament.name first, else name, throwing
     * JSONException when neither exists.
     */
    fun getTournamentName():String{
        if(tournament.has("uniqueTournament")){
            return tournament.getJSONObject("uniqueTournament").getString("name")
        }else{
            return tournament.getString("name")
        }
    }
}
