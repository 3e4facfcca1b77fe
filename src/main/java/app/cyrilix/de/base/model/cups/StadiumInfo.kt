package app.cyrilix.de.base.model.cups

import org.json.JSONObject
import java.io.Serializable

class StadiumInfo(obj: JSONObject) : Serializable {
     var StadiumId: Int = 0
     var StadiumPersonId: Int = 0
     var Stadium: String = ""
     var City: String = ""
     var Latitude: Double = 0.0
     var Longitude: Double = 0.0
     var CityName: String = ""
     var CountryName: String = ""
     var Country: Int = 0

    init {
        // A missing int reads as 0 and a missing string as "".
        this.StadiumId  = obj.optInt("StadiumId")
        this.StadiumPersonId  = obj.optInt("StadiumPersonId")
        this.Stadium  = obj.optString("Stadium")
        this.City  = obj.optString("City")
        // optDouble gives NaN, not 0.0, when the key is absent or not numeric. Latitude and
        // Longitude can therefore be NaN.
        this.Latitude  = obj.optDouble("Latitude")
        this.Longitude  = obj.optDouble("Longitude")
        this.CityName  = obj.optString("CityName")
        this.CountryName  = obj.optString("CountryName")
        this.Country  = obj.optInt("Country")
    }
}
