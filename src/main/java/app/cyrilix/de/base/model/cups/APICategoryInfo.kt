/*
 * Builds a category record from JSON with opt getters, so an absent key gives 0 or an empty string
 * instead of throwing.
 */
package app.cyrilix.de.base.model.cups

import java.io.Serializable

import org.json.JSONObject

class APICategoryInfo(obj: JSONObject) : Serializable {
    var name: String = ""
    var flag: String = ""
    var slug: String = ""
    var id: Int = 0
    var priority: Int = 0
    lateinit var sport: APISportInfo

    init {
        id = obj.optInt("id")
        priority = obj.optInt("priority")
        name = obj.optString("name")
        flag = obj.optString("flag")
        slug = obj.optString("slug")
        // sport is always set: a missing or non-object value falls back to an empty object.
        obj.optJSONObject("sport")?.let {
            sport = APISportInfo(it)
        } ?: let {
            sport = APISportInfo(JSONObject("{}"))
        }
    }
}
