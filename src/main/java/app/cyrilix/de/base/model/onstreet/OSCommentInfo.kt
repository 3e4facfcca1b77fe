/*
 * Holds one comment record read from JSON by Gson, with each property bound to a capitalised JSON
 * key.
 */
package app.cyrilix.de.base.model.onstreet

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor.
 */
class OSCommentInfo(
    @SerializedName("Comment")
    val comment: String = "",

    @SerializedName("CommentId")
    val commentId: Long = 0,

    @SerializedName("CreatedBy")
    val createdBy: Int = 0,

    @SerializedName("CreatedOn")
    val createdOn: String = "",

    @SerializedName("TargetId")
    val targetId: Int = 0,

    @SerializedName("TargetType")
    val targetType: Int = 0,
)
