/*
 * Binds a cup's logo and title into a list row. bind stores the context and cup, then calls
 * initViews, which subclasses may override and extend.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.cups.CupsAdapter
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.model.cups.CupInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLTextView
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView

open class CupItemHolder(
    itemView: View, private val listener: CupsAdapter.ICupsAdapterListener?
) : RecyclerView.ViewHolder(itemView) {
    private val ivLogo: ShapeableImageView = itemView.findViewById(R.id.ilcups_logo)
    private val tvTitle: SPLTextView = itemView.findViewById(R.id.ilcups_title)
    lateinit var context: Context
    /**
     * Only bind sets this. initViews reads it, so calling initViews before bind throws for an
     * uninitialized lateinit property.
     */
    internal lateinit var cup: CupInfo

    fun bind(context: Context, cup: CupInfo) {
        this.context = context
        this.cup = cup

        initViews()
    }

    open fun initViews() {
        val options = RequestOptions().centerInside()
        ivLogo.loadImage(
            context, options, Tools.createMultiSizeImageLink(cup.logo, ImageSize.SMALL, true)
        )

        // Both branches set a color because the row is recycled, so a cup without a titleColor
        // must not keep the previous cup's color.
        if (cup.titleColor != null) {
            tvTitle.setTextColor(cup.titleColor!!)
        } else {
            tvTitle.setTextColor(context.getColor(R.color.slc_sc10))
        }
        tvTitle.text = cup.title
    }
}
