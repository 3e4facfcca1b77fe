/*
 * Shows a RecyclerView list whose items are either UserInfo entries or any other object, and every
 * other object is drawn as a load-more progress row.
 */
package app.cyrilix.de.base.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.UserItemHolder
import app.cyrilix.de.base.model.UserInfo

/**
 * The list reference is kept as given, so adding or removing items and notifying the adapter
 * happens outside this class.
 */
class UserListAdapter(private val context: Context, private val userList: MutableList<Any>):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object{
        private const val USER_ITEM_TYPE = 0
    }

    override fun getItemViewType(position: Int): Int {
        // Any item that is not a UserInfo gets -1, which onCreateViewHolder maps to the progress
        // layout.
        return if (userList[position] is UserInfo){
            USER_ITEM_TYPE
        }else -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == USER_ITEM_TYPE){
            UserItemHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_related_users, parent, false))
        }else ProgressHolder(LayoutInflater.from(context).inflate(R.layout.layout_load_more_items_progress, parent, false))
    }

    override fun getItemCount(): Int {
        return userList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Progress rows need no data, so only user rows are bound.
        if (holder is UserItemHolder){
            holder.bind(context, userList[position] as UserInfo)
        }
    }

}
