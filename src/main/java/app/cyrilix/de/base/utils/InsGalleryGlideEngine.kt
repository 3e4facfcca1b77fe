package app.cyrilix.de.base.utils

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.engine.ImageEngine

/**
 * Loads the gallery picker's thumbnails with Glide. One shared instance, from createGlideEngine().
 */
class InsGalleryGlideEngine private constructor() : ImageEngine {

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).apply(RequestOptions().centerCrop()).into(imageView)
    }

    companion object {
        private val instance = InsGalleryGlideEngine()

        fun createGlideEngine(): InsGalleryGlideEngine = instance
    }
}
