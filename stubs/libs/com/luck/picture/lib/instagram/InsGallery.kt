// Stand-in for the InsGallery fork of PictureSelector (not served): a dialog listing the device's images and videos
// (MediaStore, newest first); the one tapped is handed to the listener.
package com.luck.picture.lib.instagram

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.PictureFileUtils
import java.io.File

/**
 * Images and videos from MediaStore are merged and sorted by modification time, newest first, into
 * one dialog grid; a tap hands exactly one item to the listener, and any other dismissal calls
 * onCancel. Unlike PictureSelector, nothing is cropped, compressed or copied here, so cutPath,
 * compressPath and androidQToPath stay empty and isCut and isCompressed stay false on every
 * result.
 */
object InsGallery {
    @JvmStatic
    fun openGallery(activity: Activity, engine: ImageEngine, listener: OnResultCallbackListener<out LocalMedia?>) {
        @Suppress("UNCHECKED_CAST")
        val result = listener as OnResultCallbackListener<LocalMedia>
        val media = query(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI) +
            query(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        val items = media.sortedByDescending { it.second }.map { it.first }
        var picked = false
        val size = activity.resources.displayMetrics.widthPixels / 3
        val grid = GridView(activity).apply {
            numColumns = 3
            adapter = object : BaseAdapter() {
                override fun getCount() = items.size
                override fun getItem(position: Int) = items[position]
                override fun getItemId(position: Int) = position.toLong()
                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    val view = convertView as? ImageView ?: ImageView(activity).apply {
                        layoutParams = AbsListView.LayoutParams(size, size)
                        scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                    engine.loadGridImage(activity, items[position].path, view)
                    return view
                }
            }
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(if (items.isEmpty()) "No images or videos on this device" else "Choose an image or video")
            .setView(grid)
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { if (!picked) result.onCancel() }
            .create()
        grid.setOnItemClickListener { _, _, position, _ ->
            picked = true
            dialog.dismiss()
            val item = items[position]
            if (PictureMimeType.isHasVideo(item.mimeType)) item.coverPath = saveCover(activity, item.path)
            result.onResult(mutableListOf(item))
        }
        dialog.show()
    }

    /** The media of one MediaStore table, each with its modification time. */
    private fun query(context: Context, table: Uri): List<Pair<LocalMedia, Long>> {
        val list = ArrayList<Pair<LocalMedia, Long>>()
        context.contentResolver.query(table, null, null, null, null)?.use { c ->
            while (c.moveToNext()) {
                val media = LocalMedia().apply {
                    path = c.text(MediaStore.MediaColumns.DATA)
                    mimeType = c.text(MediaStore.MediaColumns.MIME_TYPE)
                    width = c.number(MediaStore.MediaColumns.WIDTH).toInt()
                    height = c.number(MediaStore.MediaColumns.HEIGHT).toInt()
                    orientation = c.number(MediaStore.MediaColumns.ORIENTATION).toInt()
                }
                if (media.path.isNotEmpty()) list.add(media to c.number(MediaStore.MediaColumns.DATE_MODIFIED))
            }
        }
        return list
    }

    private fun Cursor.text(column: String) = getColumnIndex(column).takeIf { it >= 0 }?.let { getString(it) } ?: ""
    private fun Cursor.number(column: String) = getColumnIndex(column).takeIf { it >= 0 }?.let { getLong(it) } ?: 0L

    /** Saves a video's first frame as a JPEG in the picker's cache; "" when it can't be read. */
    private fun saveCover(context: Context, videoPath: String): String = try {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(videoPath)
        val frame = retriever.frameAtTime
        retriever.release()
        if (frame == null) "" else {
            val file = File(PictureFileUtils.cacheDir(context).apply { mkdirs() }, File(videoPath).nameWithoutExtension + "_cover.jpg")
            file.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file.absolutePath
        }
    } catch (e: Exception) {
        ""
    }
}
