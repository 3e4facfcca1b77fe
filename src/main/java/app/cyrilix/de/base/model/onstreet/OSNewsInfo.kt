/*
 * Holds one news item bound by Gson to capitalised JSON keys. It is Serializable, so it can be
 * passed as a whole object.
 */
package app.cyrilix.de.base.model.onstreet

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * No parameter has a default, so every property must be supplied.
 */
data class OSNewsInfo (

    @SerializedName("CreatedBy")
    val createdBy: Int,

    @SerializedName("CreatedOn")
    val createdOn: String,

    @SerializedName("Description")
    val description: String,

    @SerializedName("LikeCount")
    val likeCount: Int,

    @SerializedName("NewsId")
    val newsId: Long,

    @SerializedName("RowItemKey")
    val rowItemKey: String,

    @SerializedName("TargetId")
    val targetId: Int,

    @SerializedName("TargetType")
    val targetType: Int,

    @SerializedName("Title")
    val title: String

) : Serializable
