/*
 * Callbacks that a comment list's host implements; onGetReplies takes the parent comment id and a
 * Double value of the same type as CommentInfo.replyLastDate.
 */
package app.cyrilix.de.base.interfaces

import app.cyrilix.de.base.model.CommentInfo

interface CommentActionsListener {
    fun onLike(comment: CommentInfo, status: Int)
    fun onLongClick(comment: CommentInfo, adapterPosition: Int)
    fun onProfileClick(personId: Int)
    fun onReply(comment: CommentInfo)
    fun onHashTagClick(hashTag: String)
    fun onGetReplies(ParentCommentId: Long, replyLastDate: Double)
}
