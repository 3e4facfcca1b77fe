/*
 * Extends the base comment row for CommentInfo items, adding the like count, the like heart, a
 * posting or deleting status, and a view-replies section. After the base bind, it keeps the
 * comment and redraws these parts from its fields: likeCount, iLiked, isPosting, isDeleting,
 * replyCount, storedReplies, isLoadingReplies and isShowingReplies. For a reply row, the parent
 * comment comes from adapter.getReplyParentProperty, and the parent's counts decide what the row
 * shows. Clicks go either to the CommentActionsListener (reply, like toggle, long press, fetching
 * replies) or to the adapter, which shows or hides replies that are already stored.
 */
package app.cyrilix.de.base.adapters.holders.commentsHolders

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.CommentsAdapter
import app.cyrilix.de.base.interfaces.CommentActionsListener
import app.cyrilix.de.base.model.CommentInfo
import app.cyrilix.de.base.view.extension.setAllOnClickListener
import app.cyrilix.de.base.widgets.SPLTextView

class CommentViewHolder(
    itemView: View,
    val adapter: CommentsAdapter
) :
    BaseCommentViewHolder(itemView) {

    /**
     * Kept apart from the base class's private context; both are set from the same bind call.
     */
    private lateinit var context: Context
    /**
     * Assigned only when bind gets a CommentInfo; any other item leaves it unset or stale, while
     * updateCommentUi still reads it.
     */
    lateinit var commentInfo: CommentInfo
    private var commentActionsListener: CommentActionsListener? = null
    private val repliesGroup: Group = itemView.findViewById(R.id.view_replies_group)
    private val likesCountTv: SPLTextView = itemView.findViewById(R.id.like_count_tv)
    private val replyTv: SPLTextView = itemView.findViewById(R.id.reply_tv)
    private val viewRepliesTv: SPLTextView = itemView.findViewById(R.id.view_replies_tv)
    private val commentStatusTv: SPLTextView = itemView.findViewById(R.id.comment_status_tv)
    private val commentLikeBtn: ImageView = itemView.findViewById(R.id.comment_like_btn)
    private val commentParentLyt: ConstraintLayout = itemView.findViewById(R.id.comment_parent_layout)

    /**
     * super.bind runs first to fill in the avatar, text and date. This class's state is set before
     * updateCommentUi, because that method reads commentInfo and context.
     */
    override fun bind(
        context: Context,
        comment: Any,
        commentActionsListener: CommentActionsListener
    ) {
        super.bind(context, comment, commentActionsListener)
        this.context = context
        this.commentActionsListener = commentActionsListener
        if (comment is CommentInfo)
            commentInfo = comment
        updateCommentUi()
        initListeners()
    }

    // Update comment UI
    private fun updateCommentUi() {
        updateViewRepliesSectionUI()
        // A zero count clears the text and uses GONE, so the row takes up no space for it.
        if (commentInfo.likeCount > 0) {
            likesCountTv.text =
                context.getString(R.string.LikesCountFormat, commentInfo.likeCount)
            likesCountTv.visibility = View.VISIBLE
        } else {
            likesCountTv.text = ""
            likesCountTv.visibility = View.GONE
        }
        if (commentInfo.iLiked == 1) {
            commentLikeBtn.setImageResource(R.drawable.ic_iconly_bold_heart)
        } else {
            commentLikeBtn.setImageResource(R.drawable.ic_iconly_light_heart)
        }
        // While the comment is posting or deleting, a status text takes the place of the date,
        // likes and reply views.
        if (commentInfo.isPosting || commentInfo.isDeleting) {
            showCommentStatus()
        } else {
            hideCommentStatus()
        }
    }

    // Update the View replies section UI
    private fun updateViewRepliesSectionUI() {
        // While replies are loading, only the text changes to the loading message; the group keeps
        // the visibility it had before.
        if (!commentInfo.isLoadingReplies) {
            if (commentInfo.parentCommentId == 0L) {
                val repliesCount = commentInfo.replyCount
                // For example, replyCount 5 with 2 stored replies gives 3 not stored.
                val replyNotStoredCount = repliesCount - commentInfo.storedReplies.size
                if (repliesCount > 0) {
                    // With none stored, the parent offers "view replies" with the full count. With
                    // some stored, the parent hides the link, and the last stored reply shows
                    // "view more" instead. With all stored, the text toggles between hide and
                    // view.
                    if (repliesCount == replyNotStoredCount && replyNotStoredCount != 0) {
                        repliesGroup.visibility = View.VISIBLE
                        viewRepliesTv.text = context.getString(R.string.ViewRepliesTxt, commentInfo.replyCount)
                    } else if (replyNotStoredCount > 0) {
                        repliesGroup.visibility = View.GONE
                    } else if (replyNotStoredCount == 0) {
                        repliesGroup.visibility = View.VISIBLE
                        if (commentInfo.isShowingReplies) {
                            viewRepliesTv.text = context.getString(R.string.HideRepliesTxt)
                        } else {
                            viewRepliesTv.text = context.getString(R.string.ViewRepliesTxt, commentInfo.replyCount)
                        }
                    }
                } else {
                    repliesGroup.visibility = View.GONE
                }
            } else {
                // On a reply row, the link shows only on the parent's last stored reply; for
                // example, a parent with 5 replies and 2 stored shows "view more" with 3 on the
                // second reply.
                val parentPair = adapter.getReplyParentProperty(commentInfo.parentCommentId)
                val parentComment = parentPair.second as CommentInfo
                val parentRepliesCount = (parentComment).replyCount
                val parentReplyNotStoredCount = parentRepliesCount - parentComment.storedReplies.size
                // Expects the parent's storedReplies to hold at least one entry; an empty list
                // makes this index -1 and throws IndexOutOfBoundsException. The == check uses
                // CommentInfo's equals.
                val isLastReply = parentComment.storedReplies[parentComment.storedReplies.size - 1] == commentInfo
                if (parentRepliesCount > 0 && isLastReply) {
                    if (parentReplyNotStoredCount > 0) {
                        repliesGroup.visibility = View.VISIBLE
                        viewRepliesTv.text = context.getString(R.string.ViewMoreRepliesTxt, parentReplyNotStoredCount)
                    } else {
                        repliesGroup.visibility = View.GONE
                    }
                } else {
                    repliesGroup.visibility = View.GONE
                }
            }
        } else {
            viewRepliesTv.text = context.getString(R.string.LoadingMoreRepliesTxt)
        }
    }

    private fun initListeners() {
        repliesGroup.setAllOnClickListener{
            handleRepliesGroupClick()
        }
        replyTv.setOnClickListener {
            commentActionsListener?.onReply(commentInfo)
        }

        commentLikeBtn.setOnClickListener {
            // onLike gets the target state: 0 unlikes a liked comment, and 1 likes one that is not
            // liked.
            if (commentInfo.iLiked == 1) {
                commentActionsListener?.onLike(commentInfo, 0)
            } else {
                commentActionsListener?.onLike(commentInfo, 1)
            }
        }

        commentParentLyt.setOnLongClickListener {
            showLongClickMenu()
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
    }

    // Show long click menu
    private fun showLongClickMenu() {
        // For a reply, the menu is blocked while its parent is posting or deleting; for a
        // top-level comment, while the comment itself is.
        if (commentInfo.parentCommentId != 0L) {
            val pairData = adapter.getReplyParentProperty(commentInfo.parentCommentId)
            val parentComment = pairData.second as CommentInfo

            if (!parentComment.isPosting && !parentComment.isDeleting) {
                commentActionsListener?.onLongClick(commentInfo, adapterPosition)
            }
        } else if (!commentInfo.isPosting && !commentInfo.isDeleting) {
            commentActionsListener?.onLongClick(commentInfo, adapterPosition)
        }
    }

    /**
     * Handles logic when user clicks on view replies section, if any
     */
    private fun handleRepliesGroupClick() {
        // From a reply row, the parent is looked up, so the counts and the fetch always apply to
        // the top-level comment.
        val parentComment = if (commentInfo.parentCommentId == 0L) {
            commentInfo
        } else {
            val pairData = adapter.getReplyParentProperty(commentInfo.parentCommentId)
            pairData.second as CommentInfo
        }
        val replyNotStoredCount = (parentComment).replyCount - parentComment.storedReplies.size
        // More replies on the server than stored triggers a fetch; exactly all stored toggles
        // them; a negative difference does nothing.
        if (replyNotStoredCount > 0) {
            fetchReplies(parentComment)
        } else if (replyNotStoredCount == 0) {
            // The toggle is driven by the clicked row's own isShowingReplies, not by the parent's.
            if (commentInfo.isShowingReplies) {
                adapter.hideReplies(commentInfo)
            } else {
                adapter.showReplies(commentInfo)
            }
        }
    }

    /**
     * Mark the comment as loading replies and request them through the listener
     */
    private fun fetchReplies(commentInfo: CommentInfo) {
        // The flag is set before the request, so a rebind during the load shows the loading text
        // instead of the counts.
        commentInfo.isLoadingReplies = true
        viewRepliesTv.text = context.getString(R.string.LoadingMoreRepliesTxt)
        commentActionsListener?.onGetReplies(commentInfo.commentId, commentInfo.replyLastDate)
    }

    /**
     * Display comment status message if it's still Posting/Deleting
     */
    private fun showCommentStatus() {
        // Showing the status hides the date, the likes count and the reply button.
        commentDate.visibility = View.GONE
        likesCountTv.visibility = View.GONE
        replyTv.visibility = View.GONE
        commentStatusTv.visibility = View.VISIBLE
        if (commentInfo.isPosting) {
            commentStatusTv.text = context.getString(R.string.CommentPostingStatusTxt)
        } else if (commentInfo.isDeleting) {
            commentStatusTv.text = context.getString(R.string.CommentDeletingStatusTxt)
        }
    }

    /**
     * Hide comment status and show date, likes and reply views
     */
    private fun hideCommentStatus() {
        commentDate.visibility = View.VISIBLE
        likesCountTv.visibility = if (commentInfo.likeCount > 0) View.VISIBLE else View.GONE
        replyTv.visibility = View.VISIBLE
        // INVISIBLE keeps the status view's space in the layout, unlike GONE, so the row keeps its
        // height.
        commentStatusTv.visibility = View.INVISIBLE
    }
}
