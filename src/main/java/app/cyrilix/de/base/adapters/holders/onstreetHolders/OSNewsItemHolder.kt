/*
 * Binds a news row: the creation time converted from UTC to local time and shown as a date-time
 * string, plus the description text. Row clicks reach the listener, with the news item and its
 * position, only when the row was bound with isAdmin true.
 */
package app.cyrilix.de.base.adapters.holders.onstreetHolders

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.onstreet.OSNewsAdapter
import app.cyrilix.de.base.model.onstreet.OSNewsInfo
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.widgets.SPLTextView

class OSNewsItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  private var dateTv: SPLTextView = itemView.findViewById(R.id.news_date)
  private var contentTv: SPLTextView = itemView.findViewById(R.id.news_content_tv)
  private var parentLyt: ConstraintLayout = itemView.findViewById(R.id.parent_lyt)

  fun bind(
    news: OSNewsInfo,
    position: Int,
    listener: OSNewsAdapter.OnNewsClickListener?,
    isAdmin: Boolean
  ) {
    dateTv.text = DateHelper.server.toDateTimeString(DateHelper.server.timeUTCToLocal(news.createdOn))
    contentTv.text = news.description

    // isAdmin is captured at bind time, so a rebound holder uses the latest flag. For non-admins,
    // or when the listener is null, the click does nothing.
    parentLyt.setOnClickListener {
      if (isAdmin && listener != null) {
        listener.onNewsClicked(news, position)
      }
    }
  }
}
