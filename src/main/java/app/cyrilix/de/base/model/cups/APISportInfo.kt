package app.cyrilix.de.base.model.cups

import java.io.Serializable

import org.json.JSONObject

/**
 * Absent keys leave Id at 0 and Name and Slug empty.
 */
class APISportInfo(obj: JSONObject) : Serializable {
    var Id: Int
    var Name: String
    var Slug: String

    init {
        Name = ""
        Slug = ""
        Id = obj.optInt("id")
        Name = obj.optString("name")
        Slug = obj.optString("slug")
    }
}
