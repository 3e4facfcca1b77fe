/*
 * Holds a stadium's id, name, place and coordinates copied from a JSON object; missing int keys
 * become 0 and missing string keys become empty text.
 */
package app.cyrilix.de.base.model.cups

import com.google.gson.annotations.SerializedName

import org.json.JSONObject
import java.io.Serializable

class StadiumInfo(obj: JSONObject) : Serializable {
     @SerializedName("StadiumId") var stadiumId: Int = 0
     var StadiumPersonId: Int = 0
     @SerializedName("Stadium") var stadium: String = ""
     var City: String = ""
     @SerializedName("Latitude") var latitude: Double = 0.0
     @SerializedName("Longitude") var longitude: Double = 0.0
     @SerializedName("CityName") var cityName: String = ""
     @SerializedName("CountryName") var countryName: String = ""
     var Country: Int = 0

    init {
        this.stadiumId  = obj.optInt("StadiumId")
        this.StadiumPersonId  = obj.optInt("StadiumPersonId")
        this.stadium  = obj.optString("Stadium")
        this.City  = obj.optString("City")
        // optDouble returns NaN rather than 0.0 when Latitude or Longitude is missing or not a
        // number, so check with isNaN before using them as coordinates.
        this.latitude  = obj.optDouble("Latitude")
        this.longitude  = obj.optDouble("Longitude")
        this.cityName  = obj.optString("CityName")
        this.countryName  = obj.optString("CountryName")
        this.Country  = obj.optInt("Country")
    }
}
