package app.cyrilix.de.base.model.cups

import java.io.Serializable

import org.json.JSONObject

/**
 * Construction throws unless each side has the required arrays and colour objects, so callers must
 * handle JSONException and NullPointerException.
 */
class APILineupsInfo(obj: JSONObject) : Serializable  {
    var confirmed:Boolean = obj.optBoolean("confirmed")
    var home:APILineupTeamInfo = APILineupTeamInfo(obj.optJSONObject("home") ?: JSONObject())
    var away:APILineupTeamInfo = APILineupTeamInfo(obj.optJSONObject("away") ?: JSONObject())

    /**
     * "players", "supportStaff" and "missingPlayers" are required: getJSONArray throws
     * JSONException when a key is absent or not an array. An empty array gives an empty list.
     */
    class APILineupTeamInfo(jobj: JSONObject) : Serializable {
        var players:List<APILineupPlayerInfo> = ArrayList<APILineupPlayerInfo>().let { list ->
            val length = jobj.getJSONArray("players").length()
            list.ensureCapacity(length)
            for (i in 0 until length){
                val jsonObject = jobj.getJSONArray("players").getJSONObject(i)
                list.add(APILineupPlayerInfo(jsonObject))
            }
            list
        }
        var supportStaff:List<JSONObject> = ArrayList<JSONObject>().let { list ->
            val length = jobj.getJSONArray("supportStaff").length()
            list.ensureCapacity(length)
            for (i in 0 until length){
                val jsonObject = jobj.getJSONArray("supportStaff").getJSONObject(i)
                list.add(jsonObject)
            }
            list
        }
        var formation:String = jobj.optString("formation")
        // Both colour objects are required; an absent or non-object value throws
        // NullPointerException here.
        var playerColor:JSONObject = jobj.optJSONObject("playerColor")!!
        var goalkeeperColor:JSONObject = jobj.optJSONObject("goalkeeperColor")!!
        var missingPlayers:List<APILineupMissingPlayerInfo> = ArrayList<APILineupMissingPlayerInfo>().let { list ->
            val length = jobj.getJSONArray("missingPlayers").length()
            list.ensureCapacity(length)
            for (i in 0 until length){
                val jsonObject = jobj.getJSONArray("missingPlayers").getJSONObject(i)
                list.add(APILineupMissingPlayerInfo(jsonObject))
            }
            list
        }
    }
    class APILineupMissingPlayerInfo(jobj: JSONObject) : Serializable {
        var type:String = jobj.optString("type")
        var player:APIPlayerInfo = APIPlayerInfo(jobj.optJSONObject("player") ?: JSONObject())
        /**
         * An absent reason reads as 0, the same as an explicit 0.
         */
        var reason:Int = jobj.optInt("reason")
    }

    class APILineupPlayerInfo(jobj: JSONObject) : Serializable {
        var player:APIPlayerInfo = APIPlayerInfo(jobj.optJSONObject("player") ?: JSONObject())
        var shirtNumber:Int = jobj.optInt("shirtNumber")
        var jerseyNumber:String = jobj.optString("jerseyNumber")
        var position:String = jobj.optString("position")
        var substitute:Boolean = jobj.optBoolean("substitute")
        var statistics:APIPlayerStaticsInfo = APIPlayerStaticsInfo(jobj.optJSONObject("statistics") ?: JSONObject())
    }
}
