/*
 * Turns one event JSON object into serializable fields, with nested score, time and change classes
 * parsed by their own constructors. Required sub-objects use getJSONObject, so a missing
 * tournament, team, score, time or changes entry throws JSONException and no event is built.
 * Everything else uses opt getters and falls back to defaults. The venue, stadium, country and
 * city classes form a separate chain that this constructor never builds.
 */
package app.cyrilix.de.base.model.cups

import java.io.Serializable

import org.json.JSONObject

class APIEventInfo(obj: JSONObject) : Serializable {
    var tournament: JSONObject = JSONObject()
    var customId: String = ""
    /**
     * The -1 initial values are replaced during construction: optInt returns 0 for an absent key,
     * so a missing winnerCode reads as 0.
     */
    var winnerCode: Int = -1
    var aggregatedWinnerCode: Int = -1
    var detailId: Int = -1
    var id: Int = -1
    var slug: String = ""
    var season: JSONObject? = null
    var roundInfo: JSONObject? = null
    var status: JSONObject? = null
    lateinit var homeTeam: APITeamInfo
    lateinit var awayTeam: APITeamInfo
    lateinit var homeScore: APIScoreInfo
    lateinit var awayScore: APIScoreInfo
    lateinit var time: APITimeInfo
    lateinit var changes: APIChangesInfo
    var hasGlobalHighlights: Boolean = false
    var hasEventPlayerStatistics: Boolean = false
    var hasEventPlayerHeatMap: Boolean = false
    var previousLegEventId: Int = 0
    var startTimestamp: Double = 0.0
    var finalResultOnly: Boolean = false

    init {
        tournament = obj.getJSONObject("tournament")
        // The has checks keep these null when the key is absent; a key present with a non-object
        // value also leaves null, because optJSONObject returns null then.
        if (obj.has("season"))
            season = obj.optJSONObject("season")
        if (obj.has("roundInfo"))
            roundInfo = obj.optJSONObject("roundInfo")
        if (obj.has("status"))
            status = obj.optJSONObject("status")

        // A failure at any of these six reads stops the constructor, and the fields after it are
        // never read.
        homeTeam = APITeamInfo(obj.getJSONObject("homeTeam"))
        awayTeam = APITeamInfo(obj.getJSONObject("awayTeam"))
        homeScore = APIScoreInfo(obj.getJSONObject("homeScore"))
        awayScore = APIScoreInfo(obj.getJSONObject("awayScore"))
        time = APITimeInfo(obj.getJSONObject("time"))
        changes = APIChangesInfo(obj.getJSONObject("changes"))
        customId = obj.optString("customId")
        winnerCode = obj.optInt("winnerCode")
        aggregatedWinnerCode = obj.optInt("aggregatedWinnerCode")
        hasGlobalHighlights = obj.optBoolean("hasGlobalHighlights")
        hasEventPlayerStatistics = obj.optBoolean("hasEventPlayerStatistics")
        hasEventPlayerHeatMap = obj.optBoolean("hasEventPlayerHeatMap")
        detailId = obj.optInt("detailId")
        id = obj.optInt("id")
        previousLegEventId = obj.optInt("previousLegEventId")
        // optDouble yields NaN, not 0.0, when startTimestamp is absent, so an absent value must be
        // checked with isNaN rather than compared to zero.
        startTimestamp = obj.optDouble("startTimestamp")
        slug = obj.optString("slug")
        finalResultOnly = obj.optBoolean("finalResultOnly")
    }

    class APIScoreInfo(obj: JSONObject) : Serializable {
        var current: Int = obj.optInt("current")
        var display: Int = obj.optInt("display")
        var period1: Int = obj.optInt("period1")
        var period2: Int = obj.optInt("period2")
        var normaltime: Int = obj.optInt("normaltime")
        var aggregated: Int = obj.optInt("aggregated")
    }

    class APITimeInfo(obj: JSONObject) : Serializable {
        var InjuryTime1: Int = obj.optInt("injuryTime1")
        var InjuryTime2: Int = obj.optInt("injuryTime2")
        /**
         * This is also NaN when the key is absent, while the injury times default to 0.
         */
        var CurrentPeriodStartTimestamp: Double = obj.optDouble("currentPeriodStartTimestamp")
    }

    class APIChangesInfo(obj: JSONObject) : Serializable {
        var Changes: MutableList<String> = mutableListOf()
        var ChangeTimestamp: Double = 0.0

        init {
            ChangeTimestamp = obj.optDouble("changeTimestamp")
            // An absent changes array leaves the list empty; otherwise entries are copied by
            // index, keeping the JSON order.
            obj.optJSONArray("changes")?.let { list ->
                Changes.addAll(Array(list.length()) {
                    list.getString(it)
                }.filterNotNull())
            }
        }
    }

    class APIVenueInfo(obj: JSONObject) : Serializable {
        var id: Int = -1
        lateinit var stadium: APIStadiumInfo
        lateinit var country: APICountryInfo
        lateinit var city: APICityInfo
        init {
            id = obj.optInt("id")
            // All three nested objects are required here; a missing one throws JSONException.
            stadium = APIStadiumInfo(obj.getJSONObject("stadium"))
            country = APICountryInfo(obj.getJSONObject("country"))
            city = APICityInfo(obj.getJSONObject("city"))
        }
    }

    class APIStadiumInfo(obj: JSONObject) : Serializable {
        var name: String = ""
        var capacity: Int = -1

        init {
            name = obj.optString("name")
            capacity = obj.optInt("capacity")
        }
    }

    class APICountryInfo(obj: JSONObject) : Serializable {
        var name: String = ""
        var alpha2: String = ""

        init {
            name = obj.optString("name")
            alpha2 = obj.optString("alpha2")
        }
    }

    class APICityInfo(obj: JSONObject) : Serializable {
        var name: String = ""

        init {
            name = obj.optString("name")
        }
    }
}
