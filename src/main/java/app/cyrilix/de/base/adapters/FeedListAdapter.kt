/*
 * Feeds a mixed list of posts and placeholder rows into a RecyclerView, choosing a photo, video,
 * simple, progress or empty-message row for each position. getItemCount and getItemViewType decide
 * the rows, and onCreateViewHolder and onBindViewHolder build and fill them. Every feed holder
 * reports user actions back to this adapter. The adapter first updates the matching PostInfo in
 * place and redraws that row, then passes the action on to the optional actionsDelegate.
 */
package app.cyrilix.de.base.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.holders.EmptyListHolder
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.feedListHolders.BaseFeedViewHolder
import app.cyrilix.de.base.adapters.holders.feedListHolders.PhotoFeedHolder
import app.cyrilix.de.base.adapters.holders.feedListHolders.SimpleFeedViewHolder
import app.cyrilix.de.base.adapters.holders.feedListHolders.VideoFeedHolder
import app.cyrilix.de.base.enums.ActionType
import app.cyrilix.de.base.enums.ActivityType
import app.cyrilix.de.base.interfaces.PostActionsListener
import app.cyrilix.de.base.model.PostInfo

class FeedListAdapter(val context: Context, var posts: List<Any>, private val actionsDelegate: PostActionsListener?) :
    BaseLazyAdapter(posts), PostActionsListener {
    /**
     * The viewType comes from getItemViewType. -1 is a progress row and -2 is the empty-list row,
     * and any other value that is not IMAGE or VIDEO falls back to the simple post layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == ActivityType.IMAGE.value -> {
                val layoutInflater = LayoutInflater.from(context)
                val view =
                    layoutInflater.inflate(R.layout.item_layout_feed_photo, parent, false)
                PhotoFeedHolder(view)
            }
            viewType == ActivityType.VIDEO.value -> {
                val layoutInflater = LayoutInflater.from(context)
                val view =
                    layoutInflater.inflate(R.layout.item_layout_feed_video, parent, false)
                VideoFeedHolder(view)
            }
            viewType == -1 -> {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_load_more_items_progress, parent, false)
                ProgressHolder(itemView)
            }
            viewType == -2 -> {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.list_empty_row_item, parent, false)
                EmptyListHolder(itemView)
            }
            else -> {
                //else handle by simple type
                val layoutInflater = LayoutInflater.from(context)
                val view =
                    layoutInflater.inflate(R.layout.item_layout_feed_simple, parent, false)
                SimpleFeedViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is BaseFeedViewHolder -> {
                // Feed holders are only created for positions whose entry is a PostInfo, so this
                // cast holds for them.
                val item = posts[position] as PostInfo
                // Routing the holder's actions through this adapter lets onAction update the local
                // item before the delegate hears about it.
                holder.setActionsListener(this)
                when (holder) {
                    is SimpleFeedViewHolder -> {
                        holder.bind(context, item)
                    }
                    is VideoFeedHolder -> {
                        holder.bind(context, item)
                    }
                    is PhotoFeedHolder -> {
                        holder.bind(context, item)
                    }

                }
            }
            is ProgressHolder -> {
                holder.progressBar.isIndeterminate = true
            }
            is EmptyListHolder -> {
                val emptyMsg = getEmptyListMessage()
                // If the delegate is missing or returns an empty message, the layout keeps its own
                // default text.
                if (!emptyMsg.isNullOrEmpty())
                    holder.emptyTitle.text = emptyMsg
            }
        }
    }

    /**
     * A non-empty list shows one row per entry. An empty list shows the single empty row while
     * isLoading() is false, and no rows while it is true. For example, 0 posts while not loading
     * gives 1 row of type -2.
     */
    override fun getItemCount() = if (posts.isNotEmpty()) posts.size else if (!isLoading()) 1 else posts.size

    override fun getItemViewType(position: Int) = when {
        posts.isNotEmpty() -> when {
            posts[position] is PostInfo -> {
                val post = posts[position] as PostInfo
                // A shared post that wraps another object takes the wrapped object's activityType,
                // so a shared photo is drawn with the photo layout.
                if (post.activityType == ActivityType.SHARE.value && post.dataObject != null)
                    post.dataObject!!.activityType
                else
                    post.activityType
            }

            else -> -1
        }

        else -> -2
    }

    /*
  * handle routines when action performed.
  * 1) update UI
  * 2) notify delegate
  * */
    override fun onAction(activityId: String, actionType: ActionType, status: Int) {

        // The local state and the row are updated before the delegate is notified, so the row
        // already shows the new state when the delegate reacts.
        updateActionsStatus(activityId, actionType, status)

        actionsDelegate?.onAction(activityId, actionType, status)
    }

    /*
    * share post action
    * */
    override fun onSharePost(postInfo: PostInfo) {
        actionsDelegate?.onSharePost(postInfo)
    }

    override fun onProfileClick(personId: Int) {
        actionsDelegate?.onProfileClick(personId)
    }

    override fun onMenuClick(postInfo: PostInfo, adapterPosition: Int) {
        actionsDelegate?.onMenuClick(postInfo, adapterPosition)
    }

    /*
    * delete post action.
    * */
    override fun onPostDeleteClick(postId: String, adapterPosition: Int) {
        actionsDelegate?.onPostDeleteClick(postId, adapterPosition)
    }

    override fun onCopyPostLinkClick(postId: String) {
        actionsDelegate?.onCopyPostLinkClick(postId)
    }

    /*
   * on action when pressed to view comments of post.
   * */
    override fun onCommentsClick(postInfo: PostInfo) {
        actionsDelegate?.onCommentsClick(postInfo)
    }

    override fun onHashTagClick(hashTag: String) {
        actionsDelegate?.onHashTagClick(hashTag)
    }

    override fun getBaseFragment(): FragmentBase {
        // This requires a non-null actionsDelegate; with none, the !! throws NullPointerException.
        return actionsDelegate?.getBaseFragment()!!
    }

    override fun getEmptyListMessage(): String? {
        // Returns null when there is no delegate, and onBindViewHolder then leaves the empty row's
        // text unchanged.
        return actionsDelegate?.getEmptyListMessage()
    }

    /**
     * Only the first PostInfo whose activityId matches is changed and redrawn. If no entry
     * matches, nothing happens.
     */
    fun updateActionsStatus(activityId: String, actionType: ActionType, status: Int) {
        posts.forEachIndexed { index, it ->
            if (it is PostInfo && it.activityId == activityId) {
                when (actionType) {
                    ActionType.LIKE -> {
                        // The count only moves when the status actually changes, so repeated
                        // reports are ignored. For example, iLiked 0 with status 1 takes likeCount
                        // from 10 to 11, and a second status 1 leaves it at 11. Any status other
                        // than 1 counts as an unlike.
                        if (it.iLiked != status) {
                            it.iLiked = status
                            if (status == 1) {
                                it.likeCount++
                            } else {
                                it.likeCount--
                            }
                        }
                    }
                    ActionType.BOOKMARK -> {
                        it.iBookmarked = status
                    }
                    else -> {}
                }
                // The row is redrawn for every action type, including types whose fields are left
                // unchanged here.
                notifyItemChanged(index)
                // forEachIndexed is inline, so this return leaves updateActionsStatus itself and
                // stops the scan.
                return
            }
        }
    }
}
