/*
 * Builds a serializable team record from a JSONObject, reading each field with org.json opt
 * accessors so that a missing key never throws.
 */
package app.cyrilix.de.base.model.cups

import java.io.Serializable

import org.json.JSONObject

class TeamInfo(obj: JSONObject) : Serializable{
    var cupId: Int
    var sportId: Int
    var gender: Boolean
    var teamId: Int
    var ageTypeId: Int
    var shortName: String
    var fullName: String
    var description: String
    var logo: String
    var sportLinkName: String
    var sportTitle: String
    var personId: Int
    var country: Int

    init {
        // These empty strings are replaced below; optString itself gives an empty string for an
        // absent key, so no string field ends up null.
        shortName = ""
        fullName = ""
        description = ""
        logo = ""
        sportLinkName = ""
        sportTitle = ""

        // An absent or non-numeric key yields 0 here, and an absent Gender yields false.
        cupId = obj.optInt("CupId")
        sportId = obj.optInt("SportId")
        gender = obj.optBoolean("Gender")
        teamId = obj.optInt("TeamId")
        ageTypeId = obj.optInt("AgeTypeId")
        shortName = obj.optString("ShortName")
        fullName = obj.optString("FullName")
        description = obj.optString("Description")
        logo = obj.optString("Logo")
        sportLinkName = obj.optString("SportLinkName")
        sportTitle = obj.optString("SportTitle")
        personId = obj.optInt("PersonId")
        country = obj.optInt("Country")
    }
}
