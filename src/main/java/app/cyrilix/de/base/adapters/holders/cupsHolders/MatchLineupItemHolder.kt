/*
 * Shows one lineup entry: the person's avatar, full name and position title. bind stores the
 * context and the MatchLineupInfo, then runs initViews to fill the views and initListeners, which
 * is empty. initViews reads the lateinit info, so it must not be called before bind.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.model.cups.MatchLineupInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLTextView

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView

class MatchLineupItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val ivAvatar: ShapeableImageView = itemView.findViewById(R.id.illineup_avatar)
    private val tvFullname: SPLTextView = itemView.findViewById(R.id.illineup_fullname)
    private val tvPositionTitle: SPLTextView = itemView.findViewById(R.id.illineup_position_title)

    /**
     * Reading this before the first bind throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    private lateinit var info: MatchLineupInfo

    fun bind(context: Context, match: MatchLineupInfo) {
        this.context = context
        info = match

        initViews()
        initListeners()
    }

    fun initViews() {
        val placeHolderImg = ContextCompat.getDrawable(context, R.mipmap.ic_cups_team)
        val centerInsideRequest = RequestOptions().centerInside()
        // Loads the medium size of manImage with centerInside, so it fits the view without
        // cropping, and uses the ic_cups_team drawable as the placeholder.
        ivAvatar.loadImage(context, centerInsideRequest,
            Tools.createMultiSizeImageLink(info.manImage, ImageSize.MEDIUM, true),
            placeHolderImg)

        tvFullname.text = info.manFullname
        tvPositionTitle.text = info.positionTitle
    }

    fun initListeners() {

    }
}
