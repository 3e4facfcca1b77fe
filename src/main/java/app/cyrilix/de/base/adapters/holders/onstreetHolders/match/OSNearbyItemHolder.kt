/*
 * Shows one nearby search result, a team or a player, with a logo, title and subtitle fetched over
 * the network. bind stores the search in boundSearch before starting the request. Each response
 * callback compares that field by identity, so a reply that arrives after the holder was rebound
 * to another item is dropped.
 */
package app.cyrilix.de.base.adapters.holders.onstreetHolders.match

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.App
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.onstreet.NearbyItemsAdapter
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.enums.onstreet.OSSearchTargetType
import app.cyrilix.de.base.model.onstreet.OSSearchInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.loadPersonInfo
import app.cyrilix.de.base.network.services.loadTeamInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLTextView

import de.hdodenhof.circleimageview.CircleImageView

class OSNearbyItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val ivLogo: CircleImageView = itemView.findViewById(R.id.il_logo)
    val itemTitle: SPLTextView = itemView.findViewById(R.id.item_title)
    val itemSubTitle: SPLTextView = itemView.findViewById(R.id.item_sub_title)

    val parentLyt: ConstraintLayout = itemView.findViewById(R.id.parent_lyt)

    /**
     * Holds the search most recently passed to bind and stays null until the first bind.
     */
    private var boundSearch: OSSearchInfo? = null

    // bind data with adapter
    fun bind(search: OSSearchInfo, listener: NearbyItemsAdapter.OnSearchResultClickListener?) {
        boundSearch = search
        if (search.targetType == OSSearchTargetType.TEAM.value) {
            Services.OnStreet().loadTeamInfo(
                search.targetId
            ) {
                // Example: the holder is bound to search X, then rebound to Y before X's team
                // reply comes; boundSearch is now Y, so X's reply returns without touching the
                // views.
                if (boundSearch !== search) return@loadTeamInfo
                itemTitle.text = it.fullName
                itemSubTitle.text = it.uniqueName

                // The small-size logo is loaded only when the app context is set; otherwise the
                // texts update and the image keeps its previous content.
                App.context?.let { context ->
                    ivLogo.loadImage(
                        context,
                        Tools.createMultiSizeImageLink(it.logo, ImageSize.SMALL, false),
                        R.mipmap.ic_cups_team
                    )
                }
            }
        } else if (search.targetType == OSSearchTargetType.PLAYER.value) {
            Services.Authentication().loadPersonInfo(
                search.targetId
            ) {
                if (boundSearch !== search) return@loadPersonInfo
                itemTitle.text = it.displayName
                itemSubTitle.text = it.linkName

                App.context?.let { context ->
                    ivLogo.loadImage(
                        context,
                        Tools.createMultiSizeImageLink(it.profileImage, ImageSize.SMALL, false),
                        R.drawable.ic_user
                    )
                }
            }
        }

        // The click is wired right away, whether or not the lookup has finished; a target type
        // that is neither team nor player gets only this listener.
        parentLyt.setOnClickListener {
            listener?.onSearchResultClick(search)
        }
    }
}
