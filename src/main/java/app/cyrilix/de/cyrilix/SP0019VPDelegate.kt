/*
 * Callbacks that SP0019VP uses to deliver a post, pages of comments, and the results of adding,
 * liking or deleting a comment. SP0019VP passes 0 as commentServerId when adding fails.
 */
package app.cyrilix.de.cyrilix

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.CommentInfo
import app.cyrilix.de.base.model.PostInfo

interface SP0019VPDelegate : IDelegate {
    fun getCommentsSuccess(comments: List<Any>, canLoadMore: Boolean, lastDate: Double, parentId: Long)
    fun addCommentResponse(commentInfo: CommentInfo, commentServerId: Long)
    fun commentLikeStatusChanged(commentId: Long, status: Int)
    fun deleteCommentResponse(success: Boolean, commentPosition: Int)
    fun getPostSuccess(postInfo: PostInfo)
}
