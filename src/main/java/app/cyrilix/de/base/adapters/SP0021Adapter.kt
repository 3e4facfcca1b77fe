/*
 * SP0021Adapter is an abstract lazy-loading adapter for user lists: the current UserListType picks
 * the row holder, and special view types stand for an empty-list row and a progress row.
 * getItemCount and getItemViewType agree on the empty case: with no results and no load running
 * there is one row of type -2. Otherwise each position's type comes from listType, or -1 for an
 * objectList entry equal to -1, which onCreateViewHolder turns into a progress row. Subclasses
 * must supply getPresenter.
 */
package app.cyrilix.de.base.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.holders.EmptyListHolder
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.sp0021ListHolder.SP0021BaseItemHolder
import app.cyrilix.de.base.adapters.holders.sp0021ListHolder.SP0021FriendItemHolder
import app.cyrilix.de.base.adapters.holders.sp0021ListHolder.SP0021FriendRequestItemHolder
import app.cyrilix.de.base.adapters.holders.sp0021ListHolder.SP0021RelatedItemHolder
import app.cyrilix.de.base.enums.UserListType
import app.cyrilix.de.base.model.SP0021ResultInfo
import app.cyrilix.de.cyrilix.SP0021VP

abstract class SP0021Adapter(
    private val context: Context,
    private val results: MutableList<SP0021ResultInfo>,
    private var listType: UserListType,
    private var listener: UsersClickListener? = null
) : BaseLazyAdapter(results) {

    /**
     * View types are UserListType ordinals, so the ordinals returned by getItemViewType must line
     * up with these branches.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mInflater = LayoutInflater.from(context)
        return when (viewType) {
            UserListType.FOLLOWERS.ordinal -> {
                val view = mInflater.inflate(R.layout.item_layout_related_users, parent, false)
                return SP0021RelatedItemHolder(view)
            }

            UserListType.FOLLOWINGS.ordinal -> {
                val view = mInflater.inflate(R.layout.item_layout_related_users, parent, false)
                // Only the FOLLOWINGS holder gets this extra "PersonId" argument; every other
                // related list uses the one-argument constructor.
                return SP0021RelatedItemHolder(view, "PersonId")
            }

            UserListType.FRIENDS.ordinal -> {
                val view = mInflater.inflate(R.layout.item_layout_related_users, parent, false)
                return SP0021FriendItemHolder(view)
            }
            UserListType.FRIEND_REQUEST.ordinal -> {
                val view = mInflater.inflate(R.layout.item_layout_friend_request, parent, false)
                return SP0021FriendRequestItemHolder(view)
            }

            UserListType.LIKERS.ordinal -> {
                val view = mInflater.inflate(R.layout.item_layout_related_users, parent, false)
                return SP0021RelatedItemHolder(view)
            }
            UserListType.BLOCKS.ordinal -> {
                val view = mInflater.inflate(R.layout.item_layout_related_users, parent, false)
                return SP0021RelatedItemHolder(view)
            }

            -2 -> {
                val parentView = mInflater.inflate(R.layout.list_empty_row_item, parent, false)
                return EmptyListHolder(parentView)
            }

            else -> {
                val parentView = mInflater.inflate(R.layout.layout_load_more_items_progress, parent, false)
                return ProgressHolder(parentView)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // listener may be null, and position is passed through for the holder to report back.
        when (holder) {
            is SP0021BaseItemHolder -> holder.bind(context, listType, results[position], listener, position)
            is EmptyListHolder -> {
                // Reached only at position 0 of an empty list, so results is never indexed here.
                holder.emptyTitle.text = context.getString(R.string.NoUsersFound)
            }
            is ProgressHolder -> {
                holder.progressBar.isIndeterminate = true
            }
        }
    }

    override fun getItemCount(): Int {
        // Example: results empty and not loading gives 1 row, the empty row; empty while loading
        // gives 0 rows; three results give 3.
        return if (results.size <= 0 && !isLoading()) { 1 }else {
            results.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (results.size > 0) {
            // Example: listType FOLLOWINGS with three results gives FOLLOWINGS.ordinal for each
            // position, unless objectList holds -1 there.
            if (objectList[position] == -1) -1 else when (listType) {
                UserListType.LIKERS -> { UserListType.LIKERS.ordinal }
                UserListType.FRIENDS -> { UserListType.FRIENDS.ordinal }
                UserListType.FOLLOWERS -> { UserListType.FOLLOWERS.ordinal }
                UserListType.FOLLOWINGS -> { UserListType.FOLLOWINGS.ordinal }
                UserListType.BLOCKS -> { UserListType.BLOCKS.ordinal }
                UserListType.FRIEND_REQUEST -> { UserListType.FRIEND_REQUEST.ordinal }
                else -> -1
            }
        } else { -2 }
    }

    /**
     * Only later getItemViewType and bind calls use the new type; holders that already exist keep
     * what they were built with.
     */
    fun setListType(listType: UserListType) {
        this.listType = listType
    }

    abstract fun getPresenter(): SP0021VP

    /**
     * Every callback except onProfileClick also takes the row index.
     */
    interface UsersClickListener {
        fun onUnfollowClick(personId: Int, index: Int)
        fun rejectRequest(personId: Int, index: Int)
        fun acceptRequest(personId: Int, index: Int)
        fun onFollowClick(personId: Int, index: Int)
        fun onProfileClick(personId: Int)
        fun onRemoveClick(personId: Int, index: Int)
    }
}
