/*
 * Fetches a team or a person through the network services and then, inside the completion
 * callback, loads that entity's small image into the given ImageView. If a label is passed, it
 * also fills it with the entity's names through the shared setTitle helper. App.context is
 * force-unwrapped inside the callbacks, so it must be set by the time a response arrives.
 */
package app.cyrilix.de.base.model.onstreet

import android.widget.ImageView
import android.widget.TextView

import app.cyrilix.de.App
import app.cyrilix.de.R
import app.cyrilix.de.base.Shared
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.network.services.loadPersonInfo
import app.cyrilix.de.base.network.services.loadTeamInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.setAttributedText

object OnStreetFactory {
    fun loadTeamLogo(teamId: Int, imageView: ImageView, label: TextView? = null) {
        // The view is untouched until the callback runs. The image link is built from the team's
        // logo at ImageSize.SMALL, and the label gets fullName over uniqueName.
        Services.OnStreet().loadTeamInfo(teamId = teamId, complete = {
            Shared.instance(App.context!!)
                .loadImage(Tools.createMultiSizeImageLink(it.logo, imageSize = ImageSize.SMALL), imageView)
            label?.let { label -> setTitle(label, it.fullName, it.uniqueName) }
        })
    }

    fun loadPlayerPhoto(playerId: Int, imageView: ImageView, label: TextView? = null) {
        // Uses the person's profileImage for the image, and displayName over linkName for the
        // label.
        Services.Authentication().loadPersonInfo(personId = playerId, complete = {
            Shared.instance(App.context!!)
                .loadImage(Tools.createMultiSizeImageLink(it.profileImage, imageSize = ImageSize.SMALL), imageView)
            label?.let { label -> setTitle(label, it.displayName, it.linkName) }
        })
    }

    // Shows the title alone, or title and subtitle on two styled lines when both are present
    private fun setTitle(label: TextView, title: String, subtitle: String){
        // Plain text is set first, so an empty subtitle, as in title "A" with subtitle "", leaves
        // just "A".
        label.text = title
        if (title.isNotEmpty() && subtitle.isNotEmpty())
            label.setAttributedText(
                Triple(title, App.context!!.getColor(R.color.slc_sc10), 0),
                Triple("\n",0, null),
                Triple(subtitle, App.context!!.getColor(R.color.slc_sc20), 1)
            )
    }

}
