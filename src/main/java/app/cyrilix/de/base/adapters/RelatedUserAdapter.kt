/*
 * RelatedUserAdapter shows a list of related users in a RecyclerView, one row per RelatedUserInfo,
 * with one action button whose label, style and click callback depend on the adapter's fixed
 * UserListType. onCreateViewHolder picks a layout by view type, onBindViewHolder hands the element
 * at that position to RelatedUserViewHolder.bind, and the holder fills its views only when the
 * avatar's loadImage callback delivers the person's details. Clicks go to the OnItemClickListener
 * passed in, which receives the RelatedUserInfo the row was bound with.
 */
package app.cyrilix.de.base.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.enums.UserListType
import app.cyrilix.de.base.model.RelatedUserInfo
import app.cyrilix.de.base.widgets.SPLAvatarView
import app.cyrilix.de.base.widgets.SPLTextView
import java.util.Locale

class RelatedUserAdapter(
    val context: Context,
    val listType: UserListType,
    val list: MutableList<Any>,
    val listener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type 0 selects the related-user row; any other value gets the load-more progress row.
     */
    companion object {
        private const val RELATED_ITEM_TYPE = 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == RELATED_ITEM_TYPE -> {
                val view =
                    LayoutInflater.from(context)
                        .inflate(
                            R.layout.item_layout_related_users,
                            parent,
                            false
                        )
                RelatedUserViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_load_more_items_progress, parent, false)
                ProgressHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only user rows need data; other holders are left as inflated. Every element behind a
        // RelatedUserViewHolder must be a RelatedUserInfo, or the cast throws ClassCastException.
        if (holder is RelatedUserViewHolder) {
            holder.bind(
                context,
                list[position] as RelatedUserInfo
            )
        }
    }

    override fun getItemCount(): Int = list.count()

    inner class RelatedUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Set by bind before initViews runs, so the drawable and color lookups in the loadImage
        // callback never see it uninitialized.
        lateinit var context: Context
        private val profileImage: SPLAvatarView = itemView.findViewById(R.id.user_avatar)
        private var user: RelatedUserInfo? = null

        val tvUsername = itemView.findViewById<SPLTextView>(R.id.user_name)
        val tvUserDisplayName = itemView.findViewById<SPLTextView>(R.id.user_display_name)
        val btnFollow = itemView.findViewById<Button>(R.id.btn_follow)

        fun getItemView(): View {
            return itemView
        }

        fun bind(context: Context, relatedUserInfo: RelatedUserInfo) {
            this.context = context
            this.user = relatedUserInfo
            this.initViews(relatedUserInfo)
        }

        private fun initViews(relatedUserInfo: RelatedUserInfo) {
            // Rows are recycled, so the button is hidden first and shown only after the callback
            // confirms the row is not the signed-in user's own.
            btnFollow.visibility = View.INVISIBLE
            // Names, visibility and button state are set inside this callback from the loaded
            // person data, so until it runs a recycled row can still show the previous user's
            // text.
            profileImage.loadImage(relatedUserInfo.actionBy, R.drawable.ic_user) { peronInfo ->
                tvUsername.text = peronInfo.linkName.lowercase(Locale.ROOT)
                tvUserDisplayName.text = peronInfo.displayName
                if (relatedUserInfo.actionBy != Auth.personId) {
                    btnFollow.visibility = View.VISIBLE
                }
                when (listType) {
                    // The callback captures iFollow at bind time, so a click sends unfollow or
                    // follow based on that value until the row is bound again.
                    UserListType.FOLLOWERS, UserListType.LIKERS -> {
                        btnFollow.setText(if (peronInfo.iFollow) R.string.SP0021UnFollow else R.string.SP0021Follow)
                        btnFollow.background =
                            if (peronInfo.iFollow) ContextCompat.getDrawable(
                                context,
                                R.drawable.button_secondary_rounded
                            )
                            else ContextCompat.getDrawable(
                                context,
                                R.drawable.button_secondary_ic10_rounded
                            )
                        btnFollow.setTextColor(
                            if (peronInfo.iFollow) ContextCompat.getColor(context, R.color.slc_sc10)
                            else ContextCompat.getColor(context, R.color.slc_sc50)
                        )
                        btnFollow.setOnClickListener {
                            if (peronInfo.iFollow) {
                                listener.onUnFollowButtonClick(relatedUserInfo)
                            }
                            else listener.onFollowButtonClick(relatedUserInfo)
                        }
                    }
                    // Every followed row offers only unfollow, whatever iFollow says.
                    UserListType.FOLLOWINGS -> {
                        btnFollow.setText(R.string.SP0021UnFollow)
                        btnFollow.background =
                            ContextCompat.getDrawable(context, R.drawable.button_secondary_rounded)
                        btnFollow.setTextColor(ContextCompat.getColor(context, R.color.slc_sc10))
                        btnFollow.setOnClickListener {
                            listener.onUnFollowButtonClick(relatedUserInfo)
                        }
                    }
                    UserListType.BLOCKS -> {
                        btnFollow.setText(R.string.SP0021RemoveFromBlock)
                        btnFollow.background =
                            ContextCompat.getDrawable(context, R.drawable.button_secondary_rounded)
                        btnFollow.setTextColor(ContextCompat.getColor(context, R.color.slc_sc10))
                        btnFollow.setOnClickListener {
                            listener.onRemoveBlockButtonClick(relatedUserInfo)
                        }
                    }
                    else -> btnFollow.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Every callback receives the row's RelatedUserInfo.
     */
    interface OnItemClickListener {
        fun onFollowButtonClick(relatedUserInfo: RelatedUserInfo)
        fun onUnFollowButtonClick(relatedUserInfo: RelatedUserInfo)
        fun onRemoveBlockButtonClick(relatedUserInfo: RelatedUserInfo)
    }
}
