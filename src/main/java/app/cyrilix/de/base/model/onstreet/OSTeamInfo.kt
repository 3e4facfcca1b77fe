/*
 * Holds one team's record as decoded by Gson, each property bound to a capitalized JSON key
 * through @SerializedName. Implementing Serializable lets the whole record be passed through Java
 * serialization.
 */
package app.cyrilix.de.base.model.onstreet

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only about is nullable. The var fields logo, iFollow and followerCount can be changed on an
 * existing instance, while the rest stay fixed.
 */
data class OSTeamInfo(
    @SerializedName("CharName")
    val charName: String,
    @SerializedName("CreatedBy")
    val createdBy: Int,
    @SerializedName("CreatedOn")
    val createdOn: String,
    @SerializedName("FullName")
    val fullName: String,
    @SerializedName("Gender")
    val gender: Int,
    @SerializedName("InviteCode")
    val inviteCode: String,
    @SerializedName("IsPrivate")
    val isPrivate: Boolean,
    @SerializedName("Lat")
    val lat: Double,
    @SerializedName("Logo")
    var logo: String,
    @SerializedName("Lon")
    val lon: Double,
    @SerializedName("TeamId")
    val teamId: Int,
    @SerializedName("UniqueName")
    val uniqueName: String,
    @SerializedName("About")
    val about: String?,
    @SerializedName("IFollow")
    var iFollow: Boolean,
    @SerializedName("FollowerCount")
    var followerCount: Int,
    @SerializedName("LastMatchDateTime")
    val lastMatchDateTime: String
) : Serializable
