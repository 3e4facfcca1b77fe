/*
 * Backs a comments list in which row 0 is the post caption (a PostInfo), followed by CommentInfo
 * rows, with any visible replies placed directly after their parent. The list is shared with
 * BaseLazyAdapter, whose -1 entry becomes a progress row. Each parent CommentInfo keeps all its
 * loaded replies in storedReplies. Showing replies copies them into the list after the parent, and
 * hiding removes them. Holders report actions back through this adapter, which updates like state
 * locally and forwards each action to actionsListener. Every list mutation is paired with the
 * matching notify call, so positions stay in step with RecyclerView.
 */
package app.cyrilix.de.base.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.commentsHolders.BaseCommentViewHolder
import app.cyrilix.de.base.adapters.holders.commentsHolders.CommentViewHolder
import app.cyrilix.de.base.interfaces.CommentActionsListener
import app.cyrilix.de.base.model.CommentInfo
import app.cyrilix.de.base.model.PostInfo

class CommentsAdapter(val context: Context, private val commentList: MutableList<Any>) : BaseLazyAdapter(commentList), CommentActionsListener {

    companion object {
        private const val CAPTION_VIEW_TYPE = 0
        private const val COMMENT_VIEW_TYPE = 1
    }

    var actionsListener: CommentActionsListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)

        val holder: RecyclerView.ViewHolder
        // View type -1 comes from getItemViewType for the progress entry added by showProgress.
        holder = if (viewType == -1) {
            ProgressHolder(inflater.inflate(R.layout.layout_load_more_items_progress, parent, false))
        } else when (viewType) {
            CAPTION_VIEW_TYPE -> BaseCommentViewHolder(inflater.inflate(R.layout.sp0019_comment_caption_layout, parent, false))
            else -> CommentViewHolder(inflater.inflate(R.layout.sp0019_comment_layout, parent, false), this)
        }

        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // The -1 check comes first because the progress marker is an Int and would otherwise fall
        // into the comment branch.
        val obj = commentList[position]
        if (obj != -1) {
            return when(obj) {
                is PostInfo -> CAPTION_VIEW_TYPE
                else -> COMMENT_VIEW_TYPE
            }
        } else {
            return -1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseCommentViewHolder) {
            val obj = commentList[position]
            // Caption and comment holders both bind here. The adapter is passed as their actions
            // listener.
            holder.bind(context, obj, this)

        } else if (holder is ProgressHolder) {
            holder.progressBar.isIndeterminate = true
        }
    }

    override fun getItemCount(): Int {
        return commentList.size
    }

    override fun onReply(commentInfo: CommentInfo) {
        actionsListener?.onReply(commentInfo)
    }

    override fun onLike(commentInfo: CommentInfo, status: Int) {
        // The count and flag are updated locally before the listener hears of the like.
        updateLikeStatus(commentInfo.commentId!!, status)
        actionsListener?.onLike(commentInfo, status)
    }

    override fun onGetReplies(parentId: Long, lastDate: Double) {
        actionsListener?.onGetReplies(parentId, lastDate)
    }

    override fun onLongClick(commentInfo: CommentInfo, position: Int) {
        actionsListener?.onLongClick(commentInfo, position)
    }

    override fun onProfileClick(personId: Int) {
        actionsListener?.onProfileClick(personId)
    }

    override fun onHashTagClick(hashTag: String) {
        actionsListener?.onHashTagClick(hashTag)
    }


    fun addComment(commentInfo: CommentInfo) {

        // A parentCommentId of 0 marks a top-level comment. Anything else is a reply.
        if (commentInfo.parentCommentId != 0.toLong()) {
            val reInfo = getReplyParentProperty(commentInfo.parentCommentId!!)
            val parentPos = reInfo.first
            val parentInfo = reInfo.second
            parentInfo?.storedReplies?.add(0, commentInfo)
            parentInfo?.replyCount = parentInfo?.replyCount!! + 1
            val shownBefore = parentInfo!!.isShowingReplies
            parentInfo.isShowingReplies = true
            // If replies were already visible, only the new one is inserted, right after the
            // parent, since it sits first in storedReplies. Otherwise all stored replies are
            // inserted. For example, a hidden parent at row 2 with 3 stored replies gets 4 rows,
            // at rows 3 to 6.
            val inserted = if (shownBefore) listOf(commentInfo) else parentInfo.storedReplies!!
            commentList.addAll(parentPos + 1, inserted)

            notifyItemRangeInserted(parentPos + 1, inserted.size)
            notifyItemChanged(parentPos)

        } else {
            // Index 1 places a new top-level comment just below the caption at row 0.
            commentList.add(1, commentInfo)
            notifyItemInserted(1)
        }

    }


    fun removeComment(commentPosition: Int) {
        val obj = commentList[commentPosition]

        if (obj is CommentInfo) {
            val commentInfo = obj

            if (commentInfo.parentCommentId != 0.toLong()) {
                val reInfo = getReplyParentProperty(commentInfo.parentCommentId!!)
                val parentPos = reInfo.first
                var parentInfo = reInfo.second
                // For a reply, the parent's count and stored list shrink, and the parent row is
                // redrawn.
                parentInfo?.replyCount = parentInfo!!.replyCount!! - 1
                parentInfo?.storedReplies!!.remove(obj)
                notifyItemChanged(parentPos)
            }

            val sizeBefore = commentList.size
            commentList.removeAt(commentPosition)
            commentList.removeAll(commentInfo.storedReplies!!)
            // The removed range is measured from the real size change, because removeAll only
            // drops stored replies that are currently shown. For example, a comment at row 3 with
            // 2 visible replies shrinks a 10-row list to 7, so rows 3 to 5 are reported removed.
            notifyItemRangeRemoved(commentPosition, sizeBefore - commentList.size)
        }

    }

    fun updateCommentPostingStatus(commentInfo: CommentInfo, serverCommentId: Long) {
        // Looks the row up by the id the comment has before the server reply. A server id of 0 is
        // treated as a failed post, and the row is removed.
        val commentPosition = getCommentPosition(commentInfo)
        if (serverCommentId != 0.toLong()) {

            val info = commentList[commentPosition] as CommentInfo
            info.isPosting = false
            info.commentId = serverCommentId
            notifyItemChanged(commentPosition)

        } else {
            removeComment(commentPosition)
        }
    }

    fun updateCommentDeletingStatus(commentPos: Int, isDeleting: Boolean) {
        val info = commentList[commentPos] as CommentInfo
        info.isDeleting = isDeleting
        notifyItemChanged(commentPos)
    }

    fun updateLikeStatus(commentId: Long, status: Int) {
        for ((index, obj) in commentList.withIndex()) {
            if (obj is CommentInfo) {
                val info = obj
                // Only the first matching row changes. Rows still posting, or already at this
                // status, are skipped, so a repeated status does not change the count twice.
                if (info.commentId == commentId && !info.isPosting && info.iLiked != status) {
                    info.iLiked = status
                    if (status == 1) {
                        info.likeCount = info.likeCount + 1
                    } else {
                        info.likeCount = info.likeCount - 1
                    }
                    notifyItemChanged(index)
                    return
                }
            }
        }
    }


    fun pushReplies(replies: List<Any>, canLoadMore: Boolean, lastDate: Double, parentId: Long) {
        val reInfo = getReplyParentProperty(parentId)
        val parentPos = reInfo.first
        val parentInfo = reInfo.second
        val oldStoreReplies = parentInfo?.storedReplies
        // Only CommentInfo replies whose commentId is not already stored are kept. These are
        // appended to storedReplies and then inserted after the last visible reply.
        val notExistedReplies = filterReplies(replies, oldStoreReplies!!)

        parentInfo.replyLastDate = lastDate
        parentInfo.canLoadReplies = canLoadMore
        parentInfo.isLoadingReplies = false
        parentInfo.isShowingReplies = true
        parentInfo.storedReplies!!.addAll(notExistedReplies)

        val lastReplyPosition = getCommentLastReplyPosition(parentInfo.commentId!!, parentPos)
        if (notExistedReplies.isNotEmpty()) {
            commentList.addAll(lastReplyPosition + 1, notExistedReplies)
            notifyItemRangeInserted(lastReplyPosition + 1, notExistedReplies.size)
        }
        // Redraws the row before the new replies: the last earlier reply, or the parent when none
        // is shown. For example, with a parent at row 4 and replies at 5 and 6, two new replies go
        // to rows 7 and 8, and row 6 is redrawn.
        notifyItemChanged(lastReplyPosition)
    }

    fun hideReplies(commentInfo: CommentInfo?) {
        val reInfo = getReplyParentProperty(commentInfo!!.commentId!!)
        val parentPos = reInfo.first
        commentList.removeAll(commentInfo.storedReplies!!)
        commentInfo.isShowingReplies = false
        // The range starts right after the parent, where showReplies placed the stored replies.
        notifyItemRangeRemoved(parentPos + 1, commentInfo.storedReplies!!.size)
        notifyItemChanged(parentPos)
    }

    fun showReplies(commentInfo: CommentInfo?) {
        val reInfo = getReplyParentProperty(commentInfo!!.commentId!!)
        val parentPos = reInfo.first
        commentList.addAll(parentPos + 1, commentInfo.storedReplies!!)
        commentInfo.isShowingReplies = true
        notifyItemRangeInserted(parentPos + 1, commentInfo.storedReplies!!.size)
        notifyItemChanged(parentPos)

    }

    /**
     * Returns the row index and item of the CommentInfo with this commentId, or (0, null) when no
     * row matches.
     */
    fun getReplyParentProperty(parentId: Long): Pair<Int, CommentInfo?> {
        val findCommentPos = commentList.indexOfFirst { it ->
            it is CommentInfo && it.commentId == parentId
        }

        if (findCommentPos == -1) {
            return Pair(0, null)
        } else {
            return Pair(findCommentPos, commentList[findCommentPos] as CommentInfo)
        }
    }

    private fun getCommentPosition(commentInfo: CommentInfo): Int {
        val commentPosition = commentList.indexOfFirst { it ->
            it is CommentInfo && it.commentId!! == commentInfo.commentId
        }

        if (commentPosition == -1) {
            // With no match this returns 0, the caption row.
            return 0
        } else {
            return commentPosition
        }
    }

    /**
     * Scans the whole list and keeps the last row whose parentCommentId equals commentId. It falls
     * back to commentPos when the parent has no visible reply.
     */
    private fun getCommentLastReplyPosition(commentId: Long, commentPos: Int): Int {
        var lastPos = commentPos
        for ((index, it) in commentList.withIndex()) {
            if (it is CommentInfo && it.parentCommentId!! == commentId) {
                lastPos = index
            }
        }
        return lastPos
    }


    /**
     * Non-CommentInfo entries in replies are dropped. Matching is by commentId alone.
     */
    private fun filterReplies(replies: List<Any>, excludeList: List<Any>): MutableList<Any> {
        val notExistedReplies = mutableListOf<Any>()

        for (reply in replies) {
            if (reply is CommentInfo) {
                var existedReply = false
                for (currentStoredReply in excludeList) {
                    if (currentStoredReply is CommentInfo) {
                        if (reply.commentId == currentStoredReply.commentId) {
                            existedReply = true
                        }
                    }
                }
                if (!existedReply) {
                    notExistedReplies.add(reply)
                }
            }
        }
        return notExistedReplies
    }


}
