/*
 * Parses a match lineup JSON object into a tree of serializable objects. The root reads a
 * confirmed flag and builds a home side and an away side. Each side turns its arrays into lists of
 * players, staff and missing players, and each player entry builds its own player and statistics
 * objects. Single values and sub-objects are read with opt calls or an empty-object fallback, so
 * absent keys give false, 0, empty strings or empty objects instead of throwing.
 */
package app.cyrilix.de.base.model.cups

import java.io.Serializable

import org.json.JSONObject

/**
 * A side that is missing, or lacks its arrays or colour objects, reads as empty.
 */
class APILineupsInfo(obj: JSONObject) : Serializable  {
    /**
     * optBoolean gives false when the key is absent, so a lineup with no flag reads as
     * unconfirmed.
     */
    var confirmed:Boolean = obj.optBoolean("confirmed")
    var home:APILineupTeamInfo = APILineupTeamInfo(obj.optJSONObject("home") ?: JSONObject())
    var away:APILineupTeamInfo = APILineupTeamInfo(obj.optJSONObject("away") ?: JSONObject())

    /**
     * An absent "players", "supportStaff" or "missingPlayers" array gives an empty list.
     */
    class APILineupTeamInfo(jobj: JSONObject) : Serializable {
        // The length comes from optJSONArray, so without the array the loop runs zero times;
        // inside the loop getJSONArray cannot miss, because a non-zero length proves the array
        // exists. For example, three player objects give a list of three, in the same order. An
        // element that is not an object makes getJSONObject throw, which fails the whole
        // constructor.
        var players:List<APILineupPlayerInfo> = ArrayList<APILineupPlayerInfo>().let { list ->
            val length = jobj.optJSONArray("players")?.length() ?: 0
            list.ensureCapacity(length)
            for (i in 0 until length){
                val jsonObject = jobj.getJSONArray("players").getJSONObject(i)
                list.add(APILineupPlayerInfo(jsonObject))
            }
            list
        }
        // Staff entries stay as raw JSONObjects with no model wrapping them.
        var supportStaff:List<JSONObject> = ArrayList<JSONObject>().let { list ->
            val length = jobj.optJSONArray("supportStaff")?.length() ?: 0
            list.ensureCapacity(length)
            for (i in 0 until length){
                val jsonObject = jobj.getJSONArray("supportStaff").getJSONObject(i)
                list.add(jsonObject)
            }
            list
        }
        var formation:String = jobj.optString("formation")
        // Colours also stay as raw JSONObjects, and the empty-object fallback means neither colour
        // is ever null.
        var playerColor:JSONObject = jobj.optJSONObject("playerColor") ?: JSONObject()
        var goalkeeperColor:JSONObject = jobj.optJSONObject("goalkeeperColor") ?: JSONObject()
        var missingPlayers:List<APILineupMissingPlayerInfo> = ArrayList<APILineupMissingPlayerInfo>().let { list ->
            val length = jobj.optJSONArray("missingPlayers")?.length() ?: 0
            list.ensureCapacity(length)
            for (i in 0 until length){
                val jsonObject = jobj.getJSONArray("missingPlayers").getJSONObject(i)
                list.add(APILineupMissingPlayerInfo(jsonObject))
            }
            list
        }
    }
    /**
     * An absent type reads as an empty string and an absent reason reads as 0; the player is
     * parsed the same way as a lineup player.
     */
    class APILineupMissingPlayerInfo(jobj: JSONObject) : Serializable {
        var type:String = jobj.optString("type")
        var player:APIPlayerInfo = APIPlayerInfo(jobj.optJSONObject("player") ?: JSONObject())
        var reason:Int = jobj.optInt("reason")
    }

    class APILineupPlayerInfo(jobj: JSONObject) : Serializable {
        var player:APIPlayerInfo = APIPlayerInfo(jobj.optJSONObject("player") ?: JSONObject())
        /**
         * shirtNumber is read as an Int and jerseyNumber as a String, each separately, so a
         * shirtNumber of 0 cannot be told apart from a missing one.
         */
        var shirtNumber:Int = jobj.optInt("shirtNumber")
        var jerseyNumber:String = jobj.optString("jerseyNumber")
        var position:String = jobj.optString("position")
        var substitute:Boolean = jobj.optBoolean("substitute")
        /**
         * Missing statistics give an object whose Ints are 0 and whose Doubles are NaN.
         */
        var statistics:APIPlayerStaticsInfo = APIPlayerStaticsInfo(jobj.optJSONObject("statistics") ?: JSONObject())
    }
}
