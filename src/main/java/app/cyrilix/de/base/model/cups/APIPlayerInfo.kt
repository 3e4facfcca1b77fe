/*
 * Maps one player JSON object to fields: absent strings read as empty, the id as 0 and the
 * timestamp as NaN, and the country is built from its sub-object or from an empty one.
 */
package app.cyrilix.de.base.model.cups

import java.io.Serializable

import org.json.JSONObject

class APIPlayerInfo(jobj: JSONObject) : Serializable {
    var name:String = jobj.optString("name")
    var firstName:String = jobj.optString("firstName")
    var lastName:String = jobj.optString("lastName")
    var slug:String = jobj.optString("slug")
    var shortName:String = jobj.optString("shortName")
    var position:String = jobj.optString("position")
    var id:Int = jobj.optInt("id")
    var marketValueCurrency:String = jobj.optString("marketValueCurrency")
    /**
     * optDouble gives NaN when the timestamp is absent, so check isNaN before using it.
     */
    var dateOfBirthTimestamp:Double = jobj.optDouble("dateOfBirthTimestamp")
    var country:APIEventInfo.APICountryInfo = APIEventInfo.APICountryInfo(jobj.optJSONObject("country") ?: JSONObject())
}
