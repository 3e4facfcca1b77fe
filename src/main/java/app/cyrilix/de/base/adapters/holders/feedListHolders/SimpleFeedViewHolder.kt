/*
 * Binds a text-only feed post into a recycled row and chooses which text fills the summary and the
 * caption based on whether the post is a share. After the base bind it sets both texts, adds
 * hashtag link handlers to both views and adds double-tap-to-like on the summary. Each bind
 * replaces the listeners set by the previous one.
 */
package app.cyrilix.de.base.adapters.holders.feedListHolders

import android.content.Context
import android.view.View
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.ActivityType
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.utils.DoubleClickListener
import app.cyrilix.de.base.widgets.SPLAutoLinkTextView
import io.github.armcha.autolink.MODE_HASHTAG

class SimpleFeedViewHolder(itemView: View) : BaseFeedViewHolder(itemView) {

    private val postSummary: SPLAutoLinkTextView = itemView.findViewById(R.id.post_summary)
    private val postCaption: SPLAutoLinkTextView = itemView.findViewById(R.id.post_caption_tv)

    override fun bind(context: Context, postInfoData: PostInfo) {
        super.bind(context, postInfoData)

        // A share whose shared object is present shows the shared post's summary in the main view,
        // and the sharer's own text, if any, as a caption. A share whose object is null goes to
        // the plain branch.
        if (postInfoData.activityType == ActivityType.SHARE.value && postInfoData.dataObject != null) {
            val dataObject = postInfoData.dataObject
            postSummary.text = dataObject.summary

            if (postInfoData.summary.isNotEmpty()) {
                postCaption.text = postInfoData.summary
                postCaption.visibility = View.VISIBLE
            } else {
                postCaption.visibility = View.GONE
            }

        } else {
            postSummary.text = postInfoData.summary
            postCaption.visibility = View.GONE
        }

        // Both hashtag modes start with one marker character, so substring(1) passes the bare tag:
        // "#news" gives "news".
        postCaption.onAutoLinkClick { item ->
            if (item.mode == MODE_HASHTAG || item.mode == SPLAutoLinkTextView.PERSIAN_HASHTAG_MODE) {
                postActionsListener?.onHashTagClick(item.originalText.substring(1))
            }
        }

        postSummary.onAutoLinkClick { item ->
            if (item.mode == MODE_HASHTAG || item.mode == SPLAutoLinkTextView.PERSIAN_HASHTAG_MODE) {
                postActionsListener?.onHashTagClick(item.originalText.substring(1))
            }
        }

        // A double tap on the summary calls like for the post bound here.
        postSummary.setOnClickListener(object : DoubleClickListener() {
            override fun onDoubleClick(v: View?) {
                like(postInfoData)
            }
        })

    }
}
