/*
 * Maps one image entry from JSON into a serializable object. Missing numbers become 0, missing
 * text becomes an empty string, and a missing flag becomes false.
 */
package app.cyrilix.de.base.model.cups

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import org.json.JSONObject

class GalleryInfo(obj: JSONObject) : Serializable {

    var ImageId: Long = 0
    var IsFirst: Boolean = false
    var Category: String = ""
    var Title: String = ""
    @SerializedName("ImageUrl") var imageUrl: String = ""
    var ParentRowId: String = ""
    var SortOrder = 0
    @SerializedName("IsContent") var isContent: Boolean = false
    var PersonId = 0

    init {
        // optLong keeps ids that would not fit in an Int.
        ImageId = obj.optLong("ImageId")
        IsFirst = obj.optBoolean("IsFirst")
        Category = obj.optString("Category")
        Title = obj.optString("Title")
        imageUrl = obj.optString("ImageUrl")
        ParentRowId = obj.optString("ParentRowId")
        SortOrder = obj.optInt("SortOrder")
        // Set to true for every instance, whatever the JSON holds.
        isContent = true
        PersonId = obj.optInt("PersonId")
    }

}
