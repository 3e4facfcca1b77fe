/*
 * Binds one feed post to the shared parts of a feed row: the author, an optional reshare header,
 * and the like, bookmark, comment and service controls. bind sets each view from PostInfo and ends
 * by calling initListeners, which attaches click handlers that capture the post just bound, so
 * each rebind of a reused holder replaces the previous post's handlers. Clicks are not handled
 * here but forwarded to postActionsListener; while it is null, every action is dropped by the safe
 * calls. PhotoFeedHolder overrides bind and calls super first.
 */
package app.cyrilix.de.base.adapters.holders.feedListHolders

import android.content.Context
import android.view.View
import android.widget.ImageButton
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.ActionType
import app.cyrilix.de.base.enums.ActivityType
import app.cyrilix.de.base.interfaces.PostActionsListener
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.utils.helpers.ServiceHelper
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.view.extension.setAllOnClickListener
import app.cyrilix.de.base.widgets.SPLAvatarView
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLTextView
import de.hdodenhof.circleimageview.CircleImageView

open class BaseFeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Receiver of every action from this row; while null, clicks do nothing.
     */
    var postActionsListener: PostActionsListener? = null
    private val profileImage: SPLAvatarView = itemView.findViewById(R.id.user_avatar)
    private val profileName: SPLTextView = itemView.findViewById(R.id.post_profile_name)

    private val reshareGroup: Group = itemView.findViewById(R.id.reshare_group)
    private val reshareProfileImage: CircleImageView =
        itemView.findViewById(R.id.reshare_profile_image)
    private val reshareProfileName: SPLTextView = itemView.findViewById(R.id.reshare_profile_name)

    private val menuBtn: ImageButton = itemView.findViewById(R.id.post_menu_btn)
    private val likeBtn: ImageButton = itemView.findViewById(R.id.post_like_btn)
    private val likesCountTv: SPLTextView = itemView.findViewById(R.id.likes_count_tv)
    private val commentBtn: ImageButton = itemView.findViewById(R.id.post_comment_btn)
    private val bookmarkBtn: ImageButton = itemView.findViewById(R.id.post_bookmark_btn)
    private val postShareBtn: ImageButton = itemView.findViewById(R.id.post_share_btn)
    private val btnService: SPLButton = itemView.findViewById(R.id.btnService)

    private val commentsGroup: Group = itemView.findViewById(R.id.comments_group)
    private val allCommentsTv: SPLTextView = itemView.findViewById(R.id.all_comments_tv)

    /**
     * Set view click listener
     */
    fun setActionsListener(postActionsListener: PostActionsListener) {
        this.postActionsListener = postActionsListener
    }

    /**
     * Bind data to the view
     * PostInfo : Data which we received from the API
     */
    open fun bind(context: Context, postInfoData: PostInfo) {

        // Reshare Y/N
        if (postInfoData.activityType == ActivityType.SHARE.value && postInfoData.dataObject != null) {
            val dataObject = postInfoData.dataObject!!

            // Shown only for shares that carry a dataObject, whose image and linkName fill the
            // header. The click handler for this group reads dataObject.personId and relies on
            // this same condition.
            reshareGroup.visibility = View.VISIBLE
            reshareProfileImage.loadImage(
                context,
                Tools.createMediaLink(dataObject.profileImage),
                R.drawable.ic_user
            )
            reshareProfileName.text = dataObject.linkName

        } else {
            reshareGroup.visibility = View.GONE
        }

        // The author's linkName is shown lowercased, e.g. "TeamA" becomes "teama".
        profileName.text = postInfoData.linkName.lowercase()

        // The callback stores the returned person info on the post model, so later readers of
        // postInfoData can use it.
        profileImage.loadImage(postInfoData.personId, R.drawable.ic_user) {
            postInfoData.basicPersonInfo = it
        }

        (profileImage as CircleImageView).loadImage(
            context,
            Tools.createMediaLink(postInfoData.profileImage),
            R.drawable.ic_user
        )

        // iLiked and iBookmarked act as 0/1 flags. Only 1 picks the filled icon, and any other
        // value shows the outline.
        if (postInfoData.iLiked == 1)
            likeBtn.setImageResource(R.drawable.ic_iconly_bold_heart)
        else
            likeBtn.setImageResource(R.drawable.ic_iconly_light_heart)

        // The bookmark button is hidden only on the user's own original posts. A share made by the
        // user, or any other person's post, still shows it.
        if (postInfoData.personId == Auth.personId && postInfoData.activityType != ActivityType.SHARE.value) {
            bookmarkBtn.visibility = View.GONE
        } else {
            bookmarkBtn.visibility = View.VISIBLE
            if (postInfoData.iBookmarked == 1)
                bookmarkBtn.setImageResource(R.drawable.ic_iconly_bold_bookmark)
            else
                bookmarkBtn.setImageResource(R.drawable.ic_iconly_light_bookmark)

        }

        // Like & Comments
        likesCountTv.text = context.getString(R.string.LikesCountFormat, postInfoData.likeCount)

        if (postInfoData.isCommentEnabled) {
            commentBtn.visibility = View.VISIBLE
            commentsGroup.visibility = View.VISIBLE
            allCommentsTv.text = context.getString(
                R.string.SP0009ViewAllComments,
                postInfoData.commentCount
            )
        } else {
            commentsGroup.visibility = View.GONE
            commentBtn.visibility = View.GONE
        }

        // Runs after the isCommentEnabled branch, so with comments enabled but a count of 0 or
        // less the view-all link is still hidden while the comment button stays visible.
        if (postInfoData.commentCount <= 0) {
            commentsGroup.visibility = View.GONE
        }

        if (postInfoData.likeCount <= 0)
            likesCountTv.visibility = View.GONE
        else
            likesCountTv.visibility = View.VISIBLE


        // optInt falls back to 0 when serviceTypeId is missing, so the service button shows only
        // for a positive id: 3 shows it, while an absent value or 0 hides it.
        if (postInfoData.ItemDataObj().optInt("serviceTypeId", 0) > 0)
            btnService.visibility = View.VISIBLE
        else
            btnService.visibility = View.GONE


        // Listeners
        initListeners(postInfoData)
    }

    /**
     * Start listening listeners
     */
    private fun initListeners(postInfo: PostInfo) {
        // Each handler reads postInfo at click time, so a changed iLiked or iBookmarked on the
        // same object changes what the next click sends.
        likeBtn.setOnClickListener {
            like(postInfo)
        }

        bookmarkBtn.setOnClickListener {

            // Toggle: a current 0 requests a bookmark with value 1, and any other value requests
            // removal with 0.
            if (postInfo.iBookmarked == 0) {
                postActionsListener?.onAction(postInfo.activityId, ActionType.BOOKMARK, 1)
            } else {
                postActionsListener?.onAction(postInfo.activityId, ActionType.BOOKMARK, 0)
            }
        }

        commentBtn.setOnClickListener {
            postActionsListener?.onCommentsClick(postInfo)
        }

        postShareBtn.setOnClickListener {
            postActionsListener?.onSharePost(postInfo)
        }

        profileImage.setOnClickListener {
            postActionsListener?.onProfileClick(postInfo.personId)
        }

        profileName.setOnClickListener {
            postActionsListener?.onProfileClick(postInfo.personId)
        }

        reshareGroup.setAllOnClickListener {
            postActionsListener?.onProfileClick(postInfo.dataObject!!.personId)
        }

        menuBtn.setOnClickListener {
            // adapterPosition is read when the menu is clicked, so it gives the row's position at
            // that moment rather than at bind.
            postActionsListener?.onMenuClick(postInfo, adapterPosition)
        }

        commentsGroup.setAllOnClickListener {
            postActionsListener?.onCommentsClick(postInfo)
        }

        btnService.setOnClickListener {

            // A missing serviceTypeId gives null, and nothing is opened. Otherwise the value is
            // parsed as a Short, and the page loads only if it is positive and a base fragment is
            // available.
            val stId: Short? = postInfo.ItemDataObj().opt("serviceTypeId")?.toString()?.toShort()
            val serviceId = postInfo.ItemDataObj().get("serviceId")

            if (stId != null && stId > 0) {
                postActionsListener?.getBaseFragment()?.let { it1 -> ServiceHelper.loadServicePage(it1, stId, serviceId) }
            }
        }
    }

    /**
     * Like action
     * @param postInfo : the [PostInfo] data
     */
    fun like(postInfo: PostInfo) {
        // Public so subclasses can reuse it, as PhotoFeedHolder's double tap does. An iLiked of 0
        // sends LIKE with 1, and anything else sends 0.
        if (postInfo.iLiked == 0) {
            postActionsListener?.onAction(postInfo.activityId, ActionType.LIKE, 1)
        } else {
            postActionsListener?.onAction(postInfo.activityId, ActionType.LIKE, 0)
        }

    }


}
