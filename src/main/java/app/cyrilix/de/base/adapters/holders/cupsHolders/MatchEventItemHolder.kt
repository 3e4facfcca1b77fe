/*
 * Shows one match event row: an avatar for the player concerned, an event logo, a title built from
 * the event time and titles, and the player's name as subtitle. bind stores the context and event,
 * then initViews fills all four views; initViews reads the lateinit fields, so it needs bind to
 * have run first.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.model.cups.MatchEventInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLTextView

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView

class MatchEventItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val ivAvatar: ShapeableImageView = itemView.findViewById(R.id.ilevent_avatar)
    private val ivLogo: ShapeableImageView = itemView.findViewById(R.id.ilevent_logo)
    private val tvTitle: SPLTextView = itemView.findViewById(R.id.ilevent_title)
    private val tvSubTitle: SPLTextView = itemView.findViewById(R.id.ilevent_subtitle)

    lateinit var context: Context
    private lateinit var info: MatchEventInfo

    fun bind(context: Context, event: MatchEventInfo) {
        this.context = context
        info = event

        initViews()
        initListeners()
    }

    fun initViews() {
        // Both image loads share this placeholder, and both use the medium image size with
        // centerInside, which scales an image to fit the view without cropping.
        val placeholderImg = ContextCompat.getDrawable(context, R.mipmap.ic_cups_team)
        ivAvatar.loadImage(context, RequestOptions().centerInside(),
            Tools.createMultiSizeImageLink(info.targetPlayerImage, ImageSize.MEDIUM, true),
            placeholderImg)
        ivLogo.loadImage(context, RequestOptions().centerInside(),
            Tools.createMultiSizeImageLink(info.eventLogo, ImageSize.MEDIUM, true),
            placeholderImg)
        // eventTime is "minutes:seconds"-style; shown as total minutes
        val timeValues = info.eventTime.split(":")
        // For "01:15" this gives 1 * 60 + 15 = 75. A value with no ":" makes timeValues[1] throw
        // IndexOutOfBoundsException, and a part that is not a number makes toInt throw
        // NumberFormatException.
        val eventMinutes = timeValues[0].toInt() * 60 + timeValues[1].toInt()
        // With 75 minutes the title reads "75' - " followed by subEventTitle, a space and
        // eventTitle.
        tvTitle.text = "$eventMinutes\' - " + "${info.subEventTitle} ${info.eventTitle}"
        tvSubTitle.text = info.targetPlayerName
    }

    fun initListeners() {

    }
}
