package app.cyrilix.de.base.model

/**
 * Every parameter has a default, so CommentInfo() builds with empty strings and zeros. Not a data
 * class, so equality compares references.
 */
class CommentInfo(
    val ActivityId: String = "",
    var Comment: String = "",
    var CommentId: Long = 0L,
    var CreatedBy: Int = 0,
    var CreatedOn: String = "",
    val CreatedOnDateTimeStamp: Double = 0.0,
    var ILiked: Int = 0,
    var LikeCount: Int = 0,
    var ParentCommentId: Long = 0L,
    var ReplyCount: Int = 0,
    var PersonAvatar: String = "",
    var PersonUsername: String = "",
    var isPosting: Boolean = false,
    var isDeleting: Boolean = false,
    var isLoadingReplies : Boolean = false,
    var canLoadReplies : Boolean = false,
    var isShowingReplies : Boolean = false,
    var replyLastDate: Double = 0.0,
    var storedReplies: MutableList<Any> = ArrayList()

)
