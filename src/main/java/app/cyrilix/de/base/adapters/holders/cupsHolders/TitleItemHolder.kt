/*
 * Shows one list row made of a title and an optional logo image. bind stores the context, title
 * and logo in fields and then calls initViews, which reads those fields, so bind has to run first.
 * The logo view is shown, and loaded from a medium-size link, only when a non-empty logo is given.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLTextView
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView

class TitleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Set on every bind. initViews reads it for the placeholder and image loading, so calling
     * initViews before bind throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    private lateinit var title: String
    private var logo: String? = null

    private val ivLogo: ShapeableImageView = itemView.findViewById(R.id.il_logo)
    private val tvTitle: SPLTextView = itemView.findViewById(R.id.il_title)


    fun bind(context: Context, title: String, logo: String?) {
        this.context = context
        this.title = title
        this.logo = logo

        initViews()
        initListeners()
    }

    fun initViews() {
        // ================ logo ==================
        if (!this.logo.isNullOrEmpty()) {
            ivLogo.visibility = View.VISIBLE
            // ------------ load logo ------------

            val placeHolder = ContextCompat.getDrawable(context, R.mipmap.ic_cups_team)
            // centerInside scales the logo down to fit inside the view without cropping and keeps
            // its aspect ratio.
            val options = RequestOptions().centerInside()

            // The null check is repeated because logo is a mutable property and cannot be
            // smart-cast after isNullOrEmpty.
            this.logo?.let {
                val imageLink = Tools.createMultiSizeImageLink(it, ImageSize.MEDIUM, true)

                ivLogo.loadImage(
                    context = context,
                    options = options,
                    url = imageLink,
                    placeHolder = placeHolder
                )
            }
        } else {
            // Hidden explicitly because the holder is reused, and a row bound earlier with a logo
            // would otherwise leave the image view visible.
            ivLogo.visibility = View.GONE
        }

        // ============== title ================
        tvTitle.text = this.title
    }

    fun initListeners() {

    }
}
