package app.cyrilix.de.base.model.cups

import android.graphics.Color

import java.io.Serializable

import org.json.JSONObject

class CupInfo(obj: JSONObject): Serializable {
    var CupId = 0
    var CupsYear = 0
    var Logo = ""
    var Title = ""
    var SubTitle = ""
    var Description = ""
    var StartDate = ""
    var EndDate = ""
    var SportId = 0
    var SportLinkName = ""
    var SportName = ""
    var HostCountry = ""
    var HostCountryId = 0
    var Winner: Int? = null
    var Pinned = false
    var Cover = ""
    var BackgroundColor: Int? = null
    var TitleColor: Int? = null
    var SubTitleColor: Int? = null

    init {
        CupId = obj.optInt("CupId")
        CupsYear = obj.optInt("CupsYear")
        Logo = obj.optString("Logo")
        Title = obj.optString("Title")
        SubTitle = obj.optString("SubTitle")
        Description = obj.optString("Description")
        // getString throws when the key is absent; keeping the text before "T" turns
        // "yyyy-MM-ddTHH:mm:ss" into "yyyy-MM-dd".
        StartDate = obj.getString("StartDate").split("T")[0]
        EndDate = obj.getString("EndDate").split("T")[0]
        SportId = obj.optInt("SportId")
        SportLinkName = obj.optString("SportLinkName")
        SportName = obj.optString("SportName")
        HostCountry = obj.optString("HostCountry")
        HostCountryId = obj.optInt("HostCountryId")
        // optInt falls back to 0, so Winner is never null here.
        Winner = obj.optInt("Winner")
        Pinned = obj.optBoolean("Pinned")
        // A JSON null reads as the text "null"; this clears it.
        Cover = obj.optString("Cover").replace("null", "")
        // "0" means no color; other values get "#", e.g. "FF0000" → "#FF0000", and parseColor
        // throws on text it cannot read.
        BackgroundColor = if(obj.optString("BackgroundColor") == "0") null else Color.parseColor("#" + obj.optString("BackgroundColor"))
        TitleColor = if(obj.optString("TitleColor") == "0") null else Color.parseColor("#" + obj.optString("TitleColor"))
        SubTitleColor = if(obj.optString("SubTitleColor") == "0") null else Color.parseColor("#" + obj.optString("SubTitleColor"))
    }
}
