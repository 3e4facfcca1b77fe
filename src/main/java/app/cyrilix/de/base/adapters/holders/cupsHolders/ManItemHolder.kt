/*
 * Shows one person row in a list: the holder finds its avatar and two text views once when it is
 * created, and bind stores the context and data, then initViews fills the views from them. Because
 * initViews reads the lateinit fields, it must run only after bind has set them.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.model.cups.ManInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLTextView

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView

class ManItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Views are found once per holder and reused on every later bind of a recycled row.
     */
    private val ivAvatar: ShapeableImageView = itemView.findViewById(R.id.ilman_avatar)
    private val tvFullname: SPLTextView = itemView.findViewById(R.id.ilman_fullname)
    private val tvPositionTitle: SPLTextView = itemView.findViewById(R.id.ilman_position_title)

    /**
     * Public and lateinit, so reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    private lateinit var info: ManInfo

    fun bind(context: Context, man: ManInfo) {
        this.context = context
        info = man

        initViews()
        initListeners()
    }

    fun initViews() {
        val placeHolderImg = ContextCompat.getDrawable(context, R.mipmap.ic_cups_team)
        val centerInsideRequest = RequestOptions().centerInside()
        ivAvatar.loadImage(
            context,
            centerInsideRequest,
            Tools.createMultiSizeImageLink(info.imageUrl, ImageSize.SMALL, true),
            placeHolderImg
        )
        tvFullname.text = info.fullname
        tvPositionTitle.text = info.positionTitle
    }

    fun initListeners() {}
}
