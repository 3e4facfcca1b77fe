/*
 * Binds a row in a mixed list whose item may be a String label, an OSTeamInfo or an OSMatchInfo,
 * setting a matching title and logo. Title colour and logo visibility are reset at the start of
 * every bind, because a placeholder string changes both and holders are reused. Only team rows
 * report clicks to the listener.
 */
package app.cyrilix.de.base.adapters.holders.onstreetHolders

import android.content.Context
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.App
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.onstreet.PersonStaticsAdapter
import app.cyrilix.de.base.model.onstreet.OSMatchInfo
import app.cyrilix.de.base.model.onstreet.OSTeamInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLTextView

import de.hdodenhof.circleimageview.CircleImageView

class OSPersonStaticsItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  var title: SPLTextView = itemView.findViewById(R.id.static_title)
  var logo: CircleImageView? = itemView.findViewById(R.id.static_logo)
  var parentLyt: ConstraintLayout? = itemView.findViewById(R.id.parent_lyt)
  /**
   * Captured once from the inflated layout, so bind can restore the original colour after a
   * placeholder row has greyed the title.
   */
  private val defaultTitleColors = title.textColors

  fun bind(context: Context, item: Any, clickListener: PersonStaticsAdapter.OnItemClickListener?) {
    logo?.visibility = View.VISIBLE
    title.setTextColor(defaultTitleColors)
    when (item) {
      is String -> {
        title.text = item
        // Strings prefixed with "Empty" are placeholders: shown greyed out without a logo
        if (item.startsWith("Empty")) {
          // Every occurrence of "Empty" is removed, so "EmptyNo teams" becomes "No teams".
          // INVISIBLE keeps the logo's space, so the title does not shift.
          title.text = item.replace("Empty", "")
          // If App.context is null, the title keeps the default colour.
          App.context?.let { title.setTextColor(ContextCompat.getColor(it, R.color.slc_sc20)) }
          logo?.visibility = View.INVISIBLE
        }
      }
      is OSTeamInfo -> {
        title.text = item.fullName
        logo?.loadImage(
          context,
          Tools.createMediaLink(item.logo),
          R.drawable.ic_user
        )
      }
      is OSMatchInfo -> {
        // A match row shows matchId as its title and loads no logo.
        title.text = item.matchId.toString()
      }
    }

    parentLyt?.setOnClickListener {
      // The type is checked inside the click, so only team items call onTeamClick. Clicks on
      // string and match rows are ignored.
      if (item is OSTeamInfo && clickListener != null) {
        clickListener.onTeamClick(item)
      }
    }
  }
}
