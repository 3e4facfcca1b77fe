/*
 * Copies a cup group's identifiers, ordering and titles from a JSON object. Absent numeric keys
 * become 0 and absent text keys become empty strings.
 */
package app.cyrilix.de.base.model.cups

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import org.json.JSONObject

class GroupInfo(obj: JSONObject) : Serializable {

    var CupId = 0
    var GroupName = ""
    /**
     * Only this property is renamed for Gson; the others already match their JSON keys.
     */
    @SerializedName("GroupTitle") var groupTitle = ""
    var GroupLevel = 0
    var GroupStage = 0
    var GroupOrder = 0
    var LevelTitle = ""

    init {
        CupId = obj.optInt("CupId")
        GroupName = obj.optString("GroupName")
        GroupLevel = obj.optInt("GroupLevel")
        GroupStage = obj.optInt("GroupStage")
        GroupOrder = obj.optInt("GroupOrder")
        groupTitle = obj.optString("GroupTitle")
        LevelTitle = obj.optString("LevelTitle")
    }

}
