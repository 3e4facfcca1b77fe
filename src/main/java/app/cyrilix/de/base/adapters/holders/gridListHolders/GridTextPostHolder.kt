/*
 * Shows a post's summary text in a grid cell. It reads the nested dataObject's summary for share
 * activities and the post's own summary otherwise.
 */
package app.cyrilix.de.base.adapters.holders.gridListHolders

import android.content.Context
import android.view.View

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.ActivityType
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.widgets.SPLTextView

class GridTextPostHolder(itemView : View) : BaseGridItemHolder(itemView) {

    private val postSummary: SPLTextView? = itemView.findViewById(R.id.post_summary_tv)

    override fun bind(context: Context, postInfo: PostInfo) {
        super.bind(context, postInfo)

        // The summary view is typed as nullable, so a layout without post_summary_tv makes bind do
        // nothing.
        if (postSummary != null) {
            if (postInfo.activityType == ActivityType.SHARE.value) { //Post Share
                // Share posts need a non-null dataObject here.
                postSummary.text = postInfo.dataObject!!.summary // based on object summary
            }
            else {
                postSummary.text = postInfo.summary
            }
        }
    }
}
