/*
 * Turns a list of posts into grid cells for a RecyclerView, with a load-more spinner for any item
 * that is not a PostInfo. getItemViewType reads each PostInfo's activityType, and a shared post
 * takes the type of the post it wraps. onCreateViewHolder picks a photo, video, progress or text
 * layout from that type. onBindViewHolder fills the post holders and opens the activity page on
 * tap. The same list is handed to BaseLazyAdapter, which supplies isLoading.
 */
package app.cyrilix.de.base.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.gridListHolders.BaseGridItemHolder
import app.cyrilix.de.base.adapters.holders.gridListHolders.GridPhotoPostHolder
import app.cyrilix.de.base.adapters.holders.gridListHolders.GridTextPostHolder
import app.cyrilix.de.base.adapters.holders.gridListHolders.GridVideoPostHolder
import app.cyrilix.de.base.enums.ActivityType
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.utils.FragmentLoader

class GridPostsAdapter(
        private val context: Context,
        private val posts: List<Any>) : BaseLazyAdapter(posts) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view: View
        // -1 always means the progress row; every type other than IMAGE, VIDEO and -1 gets the
        // text layout, including a share whose dataObject is null.
        return when (viewType) {
            ActivityType.IMAGE.value -> {
                view = inflater.inflate(R.layout.grid_photo_post_layout, parent, false)
                GridPhotoPostHolder(view)
            }
            ActivityType.VIDEO.value -> {
                view = inflater.inflate(R.layout.grid_video_post_layout, parent, false)
                GridVideoPostHolder(view)
            }
            -1 -> {
                view = inflater.inflate(R.layout.layout_load_more_items_progress, parent, false)
                ProgressHolder(view)
            }
            else -> {
                view = inflater.inflate(R.layout.grid_text_post_layout, parent, false)
                GridTextPostHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseGridItemHolder) {
            // The cast relies on only PostInfo items getting a post type, since getItemViewType
            // returns -1 for anything else.
            val info = posts[position] as PostInfo
            holder.bind(context, info)
            // The listener is set again on each bind because holders are reused, so a tap always
            // opens the post now bound.
            holder.itemView.setOnClickListener { FragmentLoader.SP.loadActivityPage(context, info.activityId) }
        } else if (holder is ProgressHolder) {
            holder.progressBar.isIndeterminate = true
            // Clearing the listener leaves the spinner row with no tap action.
            holder.itemView.setOnClickListener(null)
        }
    }

    override fun getItemCount(): Int {
        // An empty list that is not loading still reports one row, and getItemViewType gives it
        // -1, so it shows a spinner. For example, 0 posts and not loading gives 1 row, 0 posts
        // while loading gives 0 rows, and 5 posts gives 5.
        return if (posts.isNotEmpty() || isLoading()) posts.size else 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (posts.isNotEmpty()) {
            val activity = posts[position]
            if (activity is PostInfo) {
                // a shared post is shown with the type of the post it shares
                if (activity.activityType == ActivityType.SHARE.value && activity.dataObject != null)
                    activity.dataObject!!.activityType
                else activity.activityType
            } else -1
        } else -1
    }
}
