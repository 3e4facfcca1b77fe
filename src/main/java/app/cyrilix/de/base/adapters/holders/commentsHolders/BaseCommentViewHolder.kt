/*
 * Binds either a PostInfo or a CommentInfo into one shared comment row. bind reads the person id,
 * avatar, text, username and date from whichever type it gets, and shows the lowercased username
 * in front of the text. For a CommentInfo it also sets the row's indent and avatar size. Hashtag
 * clicks and avatar clicks go to the CommentActionsListener passed to bind. bind must run first,
 * because it sets the context and listener that the helpers and click handlers use.
 */
package app.cyrilix.de.base.adapters.holders.commentsHolders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.interfaces.CommentActionsListener
import app.cyrilix.de.base.model.CommentInfo
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLAutoLinkTextView
import app.cyrilix.de.base.widgets.SPLTextView

import de.hdodenhof.circleimageview.CircleImageView

import io.github.armcha.autolink.MODE_HASHTAG
import io.github.armcha.autolink.MODE_MENTION

import java.util.Locale

/* Base view holder for comment items */
open class BaseCommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Assigned only in bind, so initAvatar and prepareCommentLayout throw
     * UninitializedPropertyAccessException if they run before the first bind.
     */
    private lateinit var context: Context
    private val profileImage: CircleImageView = itemView.findViewById(R.id.user_profile_img)
    private val commentContent: SPLAutoLinkTextView = itemView.findViewById(R.id.comment_content_tv)
    private val parentLyt: View = itemView.findViewById(R.id.comment_parent_layout)
    val commentDate: SPLTextView = itemView.findViewById(R.id.comment_date_tv)
    private var actionListener: CommentActionsListener? = null
    private val usernameMode = MODE_MENTION
    /**
     * Stored at bind time so the avatar click reports the person of the item currently bound, even
     * after the holder is recycled.
     */
    private var personId: Int = 0
    /**
     * comment must be a PostInfo or a CommentInfo; any other type fails the CommentInfo cast in
     * the else branches with ClassCastException.
     */
    open fun bind(
        context: Context,
        comment: Any,
        actionListener: CommentActionsListener
    ) {
        this.context = context
        this.actionListener = actionListener
        val isPost = (comment is PostInfo)
        personId =
            if (isPost) (comment as PostInfo).personId else (comment as CommentInfo).createdBy
        val avatar =
            if (isPost) (comment as PostInfo).profileImage else (comment as CommentInfo).personAvatar
        val commentStr =
            if (isPost) (comment as PostInfo).summary else (comment as CommentInfo).comment
        val username =
            if (isPost) (comment as PostInfo).linkName else (comment as CommentInfo).personUsername
        val commentDateStr =
            if (isPost) (comment as PostInfo).createdOnDate else (comment as CommentInfo).createdOn
        // For example, username "Alex_R" and text "nice #view" give "alex_r nice #view".
        val fullComment = username.lowercase(Locale.ROOT) + " " + commentStr
        // Only comments get indent and avatar changes; a post keeps whatever padding and avatar
        // size the view already has.
        if (comment is CommentInfo)
            prepareCommentLayout(comment)
        initCommentContent(fullComment)
        initAvatar(avatar)
        // The server timestamp is first moved from UTC to local time, then turned into
        // human-readable text.
        commentDate.text = DateHelper.server.convertToHumanTime(DateHelper.server.timeUTCToLocal(commentDateStr))
        initListeners()
    }

    // Set user avatar
    private fun initAvatar(userAvatar: String?) {
        profileImage.loadImage(
            context,
            Tools.createMediaLink(userAvatar),
            R.drawable.ic_user
        )
    }

    // Set comment content
    private fun initCommentContent(commentStr: String) {
        commentContent.text = commentStr
    }

    private fun initListeners() {
        commentContent.onAutoLinkClick {
            // substring(1) drops the leading hash character, so "#news" reaches the listener as
            // "news".
            if (it.mode == MODE_HASHTAG || it.mode == SPLAutoLinkTextView.PERSIAN_HASHTAG_MODE) {
                val text = it.originalText.substring(1)
                actionListener?.onHashTagClick(text)
            }
        }
        profileImage.setOnClickListener {
            actionListener?.onProfileClick(personId)
        }
    }

    // Prepare comment layout based on comment type (parent, reply)
    private fun prepareCommentLayout(commentInfo: CommentInfo) {
        val topMargin = context.resources.getDimension(R.dimen.space_3).toInt()
        // A non-zero parentCommentId marks a reply, which gets the wider start padding (space_11)
        // and smaller avatar (space_7); a top-level comment gets space_4 and space_9. Both
        // branches set every value, so a reused holder never keeps the other kind's sizes.
        if (commentInfo.parentCommentId != 0L) {
            val startMargin = context.resources.getDimension(R.dimen.space_11).toInt()
            parentLyt.setPaddingRelative(startMargin, topMargin, 0, topMargin)
            val imageSize = context.resources.getDimension(R.dimen.space_7).toInt()
            profileImage.layoutParams.height = imageSize
            profileImage.layoutParams.width = imageSize
            // Changing the existing layoutParams object in place does not trigger a re-layout, so
            // requestLayout is needed to apply the new size.
            profileImage.requestLayout()
        } else {
            val startMargin = context.resources.getDimension(R.dimen.space_4).toInt()
            parentLyt.setPaddingRelative(startMargin, topMargin, 0, topMargin)
            val imageSize = context.resources.getDimension(R.dimen.space_9).toInt()
            profileImage.layoutParams.height = imageSize
            profileImage.layoutParams.width = imageSize
            profileImage.requestLayout()
        }
    }
}
