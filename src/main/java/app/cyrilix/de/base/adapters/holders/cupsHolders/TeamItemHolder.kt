/*
 * Shows one team as a list row with its logo and short name. bind stores the context and TeamInfo,
 * then initViews loads the logo and sets the name.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.model.cups.TeamInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLTextView

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView

class TeamItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    lateinit var context: Context
    private lateinit var info: TeamInfo

    private val ivTeamLogo: ShapeableImageView = itemView.findViewById(R.id.ilteam_logo)
    private val tvTeamName: SPLTextView = itemView.findViewById(R.id.ilteam_name)

    fun bind(context: Context, team: TeamInfo) {
        this.context = context
        this.info = team

        initViews()
    }

    fun initViews() {
        // Loads the logo from a small-size link built by Tools.createMultiSizeImageLink, with
        // centerInside options, and passes ic_cups_team to loadImage as the drawable.
        val requestOptions = RequestOptions()
            .centerInside()

        ivTeamLogo.loadImage(
            context,
            requestOptions,
            Tools.createMultiSizeImageLink(info.logo, ImageSize.SMALL, true),
            ContextCompat.getDrawable(context, R.mipmap.ic_cups_team)
        )

        // The row shows shortName rather than a longer team name, so the view displays whatever
        // shortName holds.
        tvTeamName.text = info.shortName
    }

}
