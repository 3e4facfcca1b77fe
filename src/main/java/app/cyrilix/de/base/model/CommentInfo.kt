/*
 * Holds one comment as Gson maps it from server fields named by SerializedName, plus extra mutable
 * fields with no SerializedName that track posting, deleting and reply loading. The extra fields
 * also hold whether replies can be loaded or are shown, the last reply date and any stored
 * replies.
 */
package app.cyrilix.de.base.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so CommentInfo() gives an empty comment with zero ids and counts;
 * storedReplies is typed MutableList<Any>, so it can hold items of mixed types.
 */
class CommentInfo(
    @SerializedName("ActivityId") val activityId: String = "",
    @SerializedName("Comment") var comment: String = "",
    @SerializedName("CommentId") var commentId: Long = 0L,
    @SerializedName("CreatedBy") var createdBy: Int = 0,
    @SerializedName("CreatedOn") var createdOn: String = "",
    @SerializedName("CreatedOnDateTimeStamp") val createdOnDateTimeStamp: Double = 0.0,
    @SerializedName("ILiked") var iLiked: Int = 0,
    @SerializedName("LikeCount") var likeCount: Int = 0,
    @SerializedName("ParentCommentId") var parentCommentId: Long = 0L,
    @SerializedName("ReplyCount") var replyCount: Int = 0,
    @SerializedName("PersonAvatar") var personAvatar: String = "",
    @SerializedName("PersonUsername") var personUsername: String = "",
    var isPosting: Boolean = false,
    var isDeleting: Boolean = false,
    var isLoadingReplies : Boolean = false,
    var canLoadReplies : Boolean = false,
    var isShowingReplies : Boolean = false,
    var replyLastDate: Double = 0.0,
    var storedReplies: MutableList<Any> = ArrayList()

)
