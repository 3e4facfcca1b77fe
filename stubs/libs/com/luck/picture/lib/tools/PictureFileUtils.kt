// Stand-in for PictureSelector's PictureFileUtils.
package com.luck.picture.lib.tools

import android.content.Context
import java.io.File

object PictureFileUtils {
    /** The picker's own files (video covers). */
    @JvmStatic fun cacheDir(context: Context) = File(context.externalCacheDir ?: context.cacheDir, "PictureSelector")

    @JvmStatic fun deleteAllCacheDirFile(context: Context) {
        cacheDir(context).listFiles()?.forEach { it.delete() }
    }
}
