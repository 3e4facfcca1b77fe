/*
 * Binds a cup row. An OSCupInfo item shows its title and loads its logo from a media link built
 * from the logo value, with the empty icon as placeholder. Any other item type leaves the row's
 * text and image as they were.
 */
package app.cyrilix.de.base.adapters.holders.onstreetHolders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.model.onstreet.OSCupInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLTextView

import de.hdodenhof.circleimageview.CircleImageView

class OSCupsItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  var title: SPLTextView = itemView.findViewById(R.id.ilos_title)
  var logo: CircleImageView? = itemView.findViewById(R.id.ilos_logo)

  @ExperimentalStdlibApi
  fun bind(context: Context, item: Any) {
    // The logo view may be absent from the layout, hence the safe calls. Visibility is reset on
    // every bind because RecyclerView reuses holders.
    logo?.visibility = View.VISIBLE
    when (item) {
      is OSCupInfo -> {
        title.text = item.title
        logo?.loadImage(
          context,
          Tools.createMediaLink(item.logo),
          R.drawable.ic_empty_icon
        )
      }
    }
  }
}
