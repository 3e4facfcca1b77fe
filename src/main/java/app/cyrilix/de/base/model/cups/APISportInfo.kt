/*
 * Reads a sport's id, name and slug from JSON, using 0 or an empty string when a key is absent.
 */
package app.cyrilix.de.base.model.cups

import java.io.Serializable

import org.json.JSONObject

class APISportInfo(obj: JSONObject) : Serializable {
    var id: Int
    var name: String
    var Slug: String

    init {
        name = ""
        Slug = ""
        id = obj.optInt("id")
        name = obj.optString("name")
        Slug = obj.optString("slug")
    }
}
