/*
 * Describes one sport entry in a parent/child hierarchy, read by Gson from PascalCase JSON keys,
 * with a local selection flag and a test for group sports.
 */
package app.cyrilix.de.base.model.onstreet

import app.cyrilix.de.base.enums.onstreet.SportType

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class OSSportInfo(
        @SerializedName("BaseGroupsId")
        val baseGroupsId: Int,
        @SerializedName("CreateOn")
        val createOn: String,
        @SerializedName("Description")
        val description: String?,
        @SerializedName("HasChild")
        val hasChild: Boolean,
        @SerializedName("HasChildsMultiSelect")
        val hasChildsMultiSelect: Boolean,
        @SerializedName("Icon16")
        val icon16: Any?,
        @SerializedName("Icon256")
        val icon256: Any?,
        @SerializedName("Icon64")
        val icon64: Any?,
        @SerializedName("IsActive")
        val isActive: Boolean,
        @SerializedName("LastEditOn")
        val lastEditOn: String,
        @SerializedName("Level")
        val level: Int,
        @SerializedName("LinkName")
        val linkName: String,
        @SerializedName("Order")
        val order: Int,
        @SerializedName("ParentId")
        val parentId: Int,
        @SerializedName("SubTitle")
        val subTitle: String?,
        @SerializedName("Title")
        val title: String,
        var isSelected: Boolean = false
) : Serializable {

    /**
     * Returns true only when parentId equals the value of SportType.GROUP_SPORT or
     * SportType.DISABLED_GROUP_SPORT; any other parentId gives false.
     */
    fun isGroupSport() = parentId == SportType.GROUP_SPORT.value || parentId == SportType.DISABLED_GROUP_SPORT.value
}
