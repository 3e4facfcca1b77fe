/*
 * Turns a cup-tree JSON object into a nested, Serializable model. The tree holds rounds, each
 * round holds blocks, each block holds participants, and each participant wraps a team in
 * APITeamInfo. Parsing runs top-down in the constructors, and each level builds the next from its
 * own JSON array. Absent scalars take org.json defaults: 0, an empty string, false, or NaN for the
 * timestamp. A missing array gives an empty list. Only the participant's "team" is required; a
 * missing one throws JSONException, which aborts the whole tree.
 */
package app.cyrilix.de.base.model.cups

import java.io.Serializable

import org.json.JSONObject

class APISeasonCupTreesInfo(obj: JSONObject) : Serializable {
    var id: Int
    var name: String
    var type: String
    var currentRound: Int
    var rounds: List<APISeasonCupTreesRoundInfo>

    init {
        name = ""
        type = ""
        id = obj.optInt("id")
        name = obj.optString("name")
        type = obj.optString("type")

        currentRound = obj.optInt("currentRound")

        // optJSONArray gives null when "rounds" is absent or not an array, which selects the
        // empty-list branch below.
        val rounds_json_array = obj.optJSONArray("rounds")

        rounds = if (rounds_json_array != null) {
            // Array with an index initializer keeps JSON order: a rounds array of length 3 yields
            // entries built from indices 0, 1 and 2 in that order.
            Array(rounds_json_array.length(),
                init = { i -> APISeasonCupTreesRoundInfo(rounds_json_array!!.getJSONObject(i)) }).toMutableList()
        } else
            ArrayList()

    }

    class APISeasonCupTreesRoundInfo(obj: JSONObject) : Serializable {
        var description: String
        var id: Int
        var order: Int
        var type: Int
        var blocks: List<APISeasonCupTreesRoundBlockInfo>

        init {
            description = ""
            description = obj.optString("description")
            id = obj.optInt("id")
            order = obj.optInt("order")
            type = obj.optInt("type")

            val blocks_json_array = obj.optJSONArray("blocks")

            blocks = if (blocks_json_array != null) {
                Array(blocks_json_array.length(),
                    init = { i -> APISeasonCupTreesRoundBlockInfo(blocks_json_array!!.getJSONObject(i)) }).toMutableList()
            } else
                ArrayList()
        }
    }

    class APISeasonCupTreesRoundBlockInfo(obj: JSONObject) : Serializable {
        var participants: List<APISeasonCupTreesRoundBlockParticipantInfo>
        var matchesInRound: Int
        /**
         * optDouble yields NaN, not 0, when the key is absent or not numeric.
         */
        var seriesStartDateTimestamp: Double
        var blockId: Int
        var id: Int
        var awayTeamScore: String
        var homeTeamScore: String

        /**
         * The constructor reads no key for events, so it always starts as an empty list.
         */
        var events: List<Int>

        var automaticProgression: Boolean
        var finished: Boolean

        init {
            events = ArrayList()

            awayTeamScore = ""
            homeTeamScore = ""
            val participants_json_array = obj.optJSONArray("participants")

            participants = if (participants_json_array != null) {
                Array(participants_json_array.length(),
                    init = { i -> APISeasonCupTreesRoundBlockParticipantInfo(participants_json_array!!.getJSONObject(i)) }).toMutableList()
            } else
                ArrayList()

            matchesInRound = obj.optInt("matchesInRound")
            seriesStartDateTimestamp = obj.optDouble("seriesStartDateTimestamp")
            blockId = obj.optInt("blockId")
            id = obj.optInt("id")
            awayTeamScore = obj.optString("awayTeamScore")
            homeTeamScore = obj.optString("homeTeamScore")
            automaticProgression = obj.optBoolean("automaticProgression")
            finished = obj.optBoolean("finished")
        }
    }


    class APISeasonCupTreesRoundBlockParticipantInfo(obj: JSONObject) : Serializable {
        var team: APITeamInfo
        var id: Int
        var order: Int
        var winner: Boolean

        init {
            // getJSONObject throws when "team" is absent or not an object, and the exception
            // escapes through every enclosing constructor.
            team = APITeamInfo(obj.getJSONObject("team"))
            id = obj.optInt("id")

            order = obj.optInt("order")

            winner = obj.optBoolean("winner")
        }
    }
}
