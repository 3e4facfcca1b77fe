/*
 * Adds a banner to the cup row: the override first lets the base class fill logo and title, then
 * loads the cup's cover into the banner view, so one bind call fills all three views.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.view.View
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.cups.CupsAdapter
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView

class CupBannerItemHolder(
    itemView: View, private val listener: CupsAdapter.ICupsAdapterListener?
) : CupItemHolder(itemView, listener) {
    private val ivBanner: ShapeableImageView = itemView.findViewById(R.id.ilcups_banner)

    override fun initViews() {
        // This stays first so the base views are filled before the banner is loaded.
        super.initViews()

        val options = RequestOptions().centerInside()
        ivBanner.loadImage(
            context, options, Tools.createMultiSizeImageLink(
                cup.cover, ImageSize.MEDIUM, true
            )
        )
    }

}
