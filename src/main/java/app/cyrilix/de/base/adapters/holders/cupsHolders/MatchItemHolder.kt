/*
 * Shows one match row with both team logos and names, a result cell and an optional cup logo. bind
 * stores the context, the match and the showCupLogo flag, then initViews loads the logos, sets the
 * names and chooses between score and schedule for the result cell. initViews reads those fields,
 * so it needs bind first.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLTextView

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView

class MatchItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val ivCupLogo: ShapeableImageView = itemView.findViewById(R.id.ilmatch_cuplogo)
    private val ivTeamALogo: ShapeableImageView = itemView.findViewById(R.id.ilmatch_alogo)
    private val tvTeamAName: SPLTextView = itemView.findViewById(R.id.ilmatch_aname)
    private val tvResult: SPLTextView = itemView.findViewById(R.id.ilmatch_result)
    private val ivTeamBLogo: ShapeableImageView = itemView.findViewById(R.id.ilmatch_blogo)
    private val tvTeamBName: SPLTextView = itemView.findViewById(R.id.ilmatch_bname)

    lateinit var context: Context
    private lateinit var info: MatchInfo
    /**
     * Set on each bind; when it is false the cup logo stays hidden.
     */
    private var showCupLogo: Boolean = false

    fun bind(context: Context, match: MatchInfo, showCupLogo: Boolean) {
        this.context = context
        info = match
        this.showCupLogo = showCupLogo

        initViews()
        initListeners()
    }

    fun initViews() {
        val placeHolderImg = ContextCompat.getDrawable(context, R.mipmap.ic_cups_team)
        ivTeamALogo.loadImage(
            context,
            RequestOptions().centerInside(),
            Tools.createMultiSizeImageLink(info.teamALogo, ImageSize.SMALL, true),
            placeHolderImg
        )
        ivTeamBLogo.loadImage(
            context,
            RequestOptions().centerInside(),
            Tools.createMultiSizeImageLink(info.teamBLogo, ImageSize.SMALL, true),
            placeHolderImg
        )
        // The logo is hidden before the check because RecyclerView reuses holders. Without this
        // reset, a row bound with showCupLogo false could keep a logo that an earlier bind made
        // visible.
        ivCupLogo.visibility = View.GONE
        if (showCupLogo) {
            ivCupLogo.loadImage(
                context,
                RequestOptions().centerInside(),
                Tools.createMultiSizeImageLink(info.cupLogo, ImageSize.SMALL, true),
                placeHolderImg
            )
            ivCupLogo.visibility = View.VISIBLE
        }

        // In the result cell below, a result of 0 keeps only the part of matchDate before the
        // first "T" (the whole string if there is none) and puts matchTime on a second line. Any
        // other result shows score.
        tvTeamAName.text = info.teamATrueName
        tvTeamBName.text = info.teamBTrueName
        // Unplayed matches show date and time instead of the score
        tvResult.text = if (info.result == 0) {
            "${info.matchDate.split("T")[0]}\n${info.matchTime}"
        } else {
            "${info.score}"
        }
    }

    fun initListeners() {}
}
