// Stand-in for PictureSelector's PictureMimeType.
package com.luck.picture.lib.config

object PictureMimeType {
    @JvmStatic fun isHasVideo(mimeType: String?) = mimeType?.startsWith("video") == true
}
