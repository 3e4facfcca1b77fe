/*
 * Binds one search result row, choosing its look and click action from searchType. Type 3 shows a
 * text badge with an item count, type 1 loads a person avatar and subtitle, and other types show
 * only the text and the placeholder. Clicks reach the adapter's listener as tag text or a person
 * id.
 */
package app.cyrilix.de.base.adapters.holders.searchResultHolders

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.SearchResultAdapter
import app.cyrilix.de.base.model.SearchResultInfo
import app.cyrilix.de.base.widgets.SPLAvatarView
import app.cyrilix.de.base.widgets.SPLTextView

class BaseSearchResultViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

        private val resultTv: SPLTextView =
            itemView.findViewById(R.id.result_tv)
        private val resultSubTv: SPLTextView =
            itemView.findViewById(R.id.result_subtv)
        private val resultAvatar: SPLAvatarView =
            itemView.findViewById(R.id.result_avatar)
        private val resultAvatarTv: SPLTextView =
            itemView.findViewById(R.id.result_avatar_tv)

        private val clickableLyt: RelativeLayout = itemView.findViewById(R.id.clickable_lyt)
        private var listener: SearchResultAdapter.SearchResultClickListener? = null

        fun bind(context: Context, result: SearchResultInfo, listener: SearchResultAdapter.SearchResultClickListener?) {
            this.listener = listener
            // The placeholder is set first, so the avatar shows it until a type 1 image load
            // replaces it.
            resultAvatar.setImageResource(getAvatarPlaceholder(result))
            resultTv.text = result.searchText
            // searchType 3 rows show a count badge instead of an avatar and report clicks as tags
            // by searchText. Only person rows (searchType 1) load a person and open a profile; a
            // place row keeps its name and opens nothing.
            if (result.searchType == 3) {
                // INVISIBLE rather than GONE keeps the avatar's space, so the row layout stays the
                // same in both branches.
                resultAvatar.visibility = View.INVISIBLE
                resultAvatarTv.visibility = View.VISIBLE
                // The subtitle shows itemCount through a format string resource, so the wording
                // comes from resources, not code.
                resultSubTv.text = context.resources.getString(R.string.SP0022_countFormat, result.itemCount)
                clickableLyt.setOnClickListener {
                    listener?.onTagClick(result.searchText)
                }
            } else {
                resultAvatar.visibility = View.VISIBLE
                resultAvatarTv.visibility = View.INVISIBLE
                if (result.searchType == 1) {
                    // referenceId is converted to Int to give the person id. The callback fills
                    // the subtitle with the loaded person's displayName once loading returns.
                    resultAvatar.loadImage(result.referenceId.toInt()
                        , getAvatarPlaceholder(result)) {it1 ->
                        resultSubTv.text = it1.displayName
                    }
                    clickableLyt.setOnClickListener {
                        listener?.onUserClick(result.referenceId.toInt())
                    }
                }
            }
        }

    // Every search type currently uses the user placeholder
    private fun getAvatarPlaceholder(result: SearchResultInfo): Int {
        return when (result.searchType) {
            else -> R.drawable.ic_user
        }
    }
}
