/*
 * Turns a cup's JSON object into a serializable summary. Most keys are copied as they are. The
 * start and end dates are trimmed to their date part, and the three color fields are parsed into
 * Android color ints.
 */
package app.cyrilix.de.base.model.cups

import com.google.gson.annotations.SerializedName

import android.graphics.Color

import java.io.Serializable

import org.json.JSONObject

class CupInfo(obj: JSONObject): Serializable {
    @SerializedName("CupId") var cupId = 0
    var CupsYear = 0
    @SerializedName("Logo") var logo = ""
    @SerializedName("Title") var title = ""
    var SubTitle = ""
    @SerializedName("Description") var description = ""
    @SerializedName("StartDate") var startDate = ""
    @SerializedName("EndDate") var endDate = ""
    @SerializedName("SportId") var sportId = 0
    var SportLinkName = ""
    var SportName = ""
    @SerializedName("HostCountry") var hostCountry = ""
    var HostCountryId = 0
    /**
     * Declared nullable, but init stores optInt's result, so after construction this holds 0 when
     * the key is missing, not null.
     */
    @SerializedName("Winner") var winner: Int? = null
    var Pinned = false
    @SerializedName("Cover") var cover = ""
    @SerializedName("BackgroundColor") var backgroundColor: Int? = null
    @SerializedName("TitleColor") var titleColor: Int? = null
    @SerializedName("SubTitleColor") var subTitleColor: Int? = null

    init {
        cupId = obj.optInt("CupId")
        CupsYear = obj.optInt("CupsYear")
        logo = obj.optString("Logo")
        title = obj.optString("Title")
        SubTitle = obj.optString("SubTitle")
        description = obj.optString("Description")
        // getString throws a JSONException when the key is absent. Splitting on "T" keeps only the
        // date, e.g. "2022-11-20T18:00:00" becomes "2022-11-20".
        startDate = obj.getString("StartDate").split("T")[0]
        endDate = obj.getString("EndDate").split("T")[0]
        sportId = obj.optInt("SportId")
        SportLinkName = obj.optString("SportLinkName")
        SportName = obj.optString("SportName")
        hostCountry = obj.optString("HostCountry")
        HostCountryId = obj.optInt("HostCountryId")
        winner = obj.optInt("Winner")
        Pinned = obj.optBoolean("Pinned")
        // This removes the substring "null" wherever it appears, so a JSON null, which optString
        // reads as "null", becomes an empty cover.
        cover = obj.optString("Cover").replace("null", "")
        // Only the exact string "0" maps to null. Any other value gets "#" prepended and goes to
        // Color.parseColor, e.g. "FF0000" becomes "#FF0000", an opaque red int.
        backgroundColor = if(obj.optString("BackgroundColor") == "0") null else Color.parseColor("#" + obj.optString("BackgroundColor"))
        titleColor = if(obj.optString("TitleColor") == "0") null else Color.parseColor("#" + obj.optString("TitleColor"))
        subTitleColor = if(obj.optString("SubTitleColor") == "0") null else Color.parseColor("#" + obj.optString("SubTitleColor"))
    }
}
