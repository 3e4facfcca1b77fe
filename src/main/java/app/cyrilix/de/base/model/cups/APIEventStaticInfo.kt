/*
 * Parses a statistics payload into a period label holding groups, each group holding named
 * home/away value pairs. Every level reads its array with optJSONArray, so a missing list stays
 * empty.
 */
package app.cyrilix.de.base.model.cups

import java.io.Serializable

import org.json.JSONObject

class APIEventStaticInfo(obj: JSONObject) : Serializable {
    var period: String = ""
    var groups: MutableList<APIGroupInfo> = mutableListOf()

    init {
        period = obj.optString("period")
        obj.optJSONArray("groups")?.let { list ->
            groups.addAll(Array(list.length()) {
                // Each array element must be a JSON object; getJSONObject throws on any other
                // element, aborting the whole parse.
                APIGroupInfo(list.getJSONObject(it))
            }.filterNotNull())
        }
    }

    class APIGroupInfo(obj: JSONObject) : Serializable {
        var groupName: String = ""
        var statisticsItems: MutableList<APIGroupStaticInfo> = mutableListOf()

        init {
            groupName = obj.optString("groupName")
            obj.optJSONArray("statisticsItems")?.let { list ->
                statisticsItems.addAll(Array(list.length()) {
                    APIGroupStaticInfo(list.getJSONObject(it))
                }.filterNotNull())
            }
        }
    }

    class APIGroupStaticInfo(obj: JSONObject) : Serializable {
        var name: String = ""
        var home: String = ""
        var away: String = ""
        var compareCode: Int = 0

        init {
            name = obj.optString("name")
            home = obj.optString("home")
            away = obj.optString("away")
            // An absent compareCode reads as 0 through optInt.
            compareCode = obj.optInt("compareCode")
        }
    }
}
