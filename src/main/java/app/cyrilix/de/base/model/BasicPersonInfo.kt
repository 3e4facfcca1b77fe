package app.cyrilix.de.base.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Implements java.io.Serializable; only iFollow, iFriend and iLike are mutable.
 */
data class BasicPersonInfo(
    @SerializedName("BaseGroupId") val baseGroupId: Int,
    @SerializedName("BaseGroupParentId") val baseGroupParentId: Int,
    @SerializedName("BaseGroupTitle") val baseGroupTitle: String,
    @SerializedName("Birthday") val birthday: String,
    @SerializedName("DisplayName") val displayName: String,
    @SerializedName("Gender") val gender: Boolean,
    @SerializedName("IFollow") var iFollow: Boolean,
    @SerializedName("IFriend") var iFriend: Int,
    @SerializedName("ILike") var iLike: Boolean,
    @SerializedName("LinkName") val linkName: String,
    @SerializedName("PersonId") val personId: Int,
    @SerializedName("ProfileImage") val profileImage: String?,
    @SerializedName("Verified") val verified: Boolean
) : Serializable
