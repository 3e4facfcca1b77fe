/*
 * Shows one match row in a stage of the standings: two team logos, names and scores, the stadium,
 * and a date-and-time line. Views are looked up once in the constructor. bind sets the lateinit
 * context and MatchInfo before initViews reads them, then calls initListeners. Scores stay behind
 * a dash until the match result is reported.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.enums.cups.MatchResultType
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLTextView

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView

class StandingLevelMatchItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    lateinit var context: Context
    private lateinit var info: MatchInfo

    private val ivALogo: ShapeableImageView = itemView.findViewById(R.id.ilstanding_group_alogo)
    private val ivBLogo: ShapeableImageView = itemView.findViewById(R.id.ilstanding_group_blogo)
    private val tvATitle: SPLTextView = itemView.findViewById(R.id.ilstanding_group_atitle)
    private val tvBTitle: SPLTextView = itemView.findViewById(R.id.ilstanding_group_btitle)
    private val tvAScore: SPLTextView = itemView.findViewById(R.id.ilstanding_group_ascore)
    private val tvBScore: SPLTextView = itemView.findViewById(R.id.ilstanding_group_bscore)
    private val tvStadium: SPLTextView = itemView.findViewById(R.id.ilstanding_group_stadium)
    private val tvDate: SPLTextView = itemView.findViewById(R.id.ilstanding_group_date)

    fun bind(context: Context, match: MatchInfo) {
        this.context = context
        this.info = match

        initViews()
        initListeners()
    }

    fun initViews() {
        // Each logo request gets its own centerInside RequestOptions, built here and again before
        // the second logo. Both requests use the small-size link and the ic_cups_team drawable.
        var requestOptions = RequestOptions()
            .centerInside()

        ivALogo.loadImage(
            context,
            requestOptions,
            Tools.createMultiSizeImageLink(info.teamALogo, ImageSize.SMALL, true),
            ContextCompat.getDrawable(context, R.mipmap.ic_cups_team)
        )

        requestOptions = RequestOptions()
            .centerInside()

        ivBLogo.loadImage(
            context,
            requestOptions,
            Tools.createMultiSizeImageLink(info.teamBLogo, ImageSize.SMALL, true),
            ContextCompat.getDrawable(context, R.mipmap.ic_cups_team)
        )

        tvATitle.text = info.teamATrueName
        tvBTitle.text = info.teamBTrueName
        // When resultType is NotReport, both sides show "-" whatever teamAScore and teamBScore
        // hold. Any other result type shows the stored score values as they are.
        tvAScore.text = if (info.resultType == MatchResultType.NotReport) "-" else info.teamAScore
        tvBScore.text = if (info.resultType == MatchResultType.NotReport) "-" else info.teamBScore
        tvStadium.text = info.stadium
        // Joins date and time with a spaced dash, so date D and time T show as "D - T".
        tvDate.text = StringBuilder()
            .append(info.matchDate)
            .append(" - ")
            .append(info.matchTime)
            .toString()
    }

    fun initListeners() {

    }
}
