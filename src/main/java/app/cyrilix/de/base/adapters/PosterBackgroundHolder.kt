/*
 * Loads a poster image from the app's bundled assets, decodes it, shows it in the row and keeps
 * the bitmap for the adapter's selection callback.
 */
package app.cyrilix.de.base.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import com.google.android.material.imageview.ShapeableImageView

class PosterBackgroundHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var bitmap: Bitmap? = null

    fun bind(context: Context, img: String) {
        val assets = context.resources.assets
        try {
            // The item string names a JPEG under the fans asset folder; for example, blue opens
            // fans/blue.jpg.
            val ims = assets.open("fans/$img.jpg")
            bitmap = BitmapFactory.decodeStream(ims)
            ims.close()
            itemView.findViewById<ShapeableImageView>(R.id.poster_image).setImageBitmap(bitmap)
        } catch (e: Exception) {
            itemView.findViewById<ShapeableImageView>(R.id.poster_image).setImageBitmap(null)
            e.printStackTrace()
        }
    }
}
