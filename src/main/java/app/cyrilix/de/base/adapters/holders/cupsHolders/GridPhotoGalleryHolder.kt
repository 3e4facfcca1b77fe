/*
 * Loads one gallery image into a grid cell. It builds a medium-size link from the media URL and
 * its isContent flag and draws the image center-cropped.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.model.cups.GalleryInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView
import org.json.JSONException

class GridPhotoGalleryHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val image: ShapeableImageView = view.findViewById(R.id.photo)

    fun bind(context: Context, media: GalleryInfo) {
        // A JSONException from building the link or loading the image is only printed, and bind
        // returns normally. Other exceptions still reach the caller.
        try {
            val imageUrl =
                Tools.createMultiSizeImageLink(media.imageUrl, ImageSize.MEDIUM, media.isContent)

            val options = RequestOptions().centerCrop()
            image.loadImage(context, options, imageUrl, null)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

}
