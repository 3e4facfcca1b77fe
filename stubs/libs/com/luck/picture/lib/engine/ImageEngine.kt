// Stand-in for PictureSelector's ImageEngine: how the picker loads its thumbnails.
package com.luck.picture.lib.engine

import android.content.Context
import android.widget.ImageView

interface ImageEngine {
    fun loadGridImage(context: Context, url: String, imageView: ImageView)
}
