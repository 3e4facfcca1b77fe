// Stand-in for Matisse (not served): a dialog listing the device's images of the chosen types (MediaStore, newest
// first). Tapping picks an image; once maxSelectable are picked, or on OK, the fragment's onActivityResult gets
// RESULT_OK with their content Uris (read with obtainResult); Cancel gives RESULT_CANCELED.
package com.zhihu.matisse

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.zhihu.matisse.engine.ImageEngine
import com.zhihu.matisse.engine.impl.GlideEngine

class Matisse private constructor(internal val fragment: Fragment) {
    fun choose(mimeTypes: Set<MimeType>) = SelectionCreator(this, mimeTypes)

    companion object {
        private const val EXTRA_RESULT_SELECTION = "extra_result_selection"

        @JvmStatic fun from(fragment: Fragment) = Matisse(fragment)

        @JvmStatic fun obtainResult(data: Intent): List<Uri> =
            data.getParcelableArrayListExtra<Uri>(EXTRA_RESULT_SELECTION) ?: emptyList()

        internal fun deliver(fragment: Fragment, requestCode: Int, picked: List<Uri>?) {
            // Calls the fragment's onActivityResult itself, with no activity launched. Matisse
            // instead starts its own picker activity for a result, so here the result arrives
            // synchronously, straight from the dialog's button or dismiss handling.
            if (picked == null) fragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null)
            else fragment.onActivityResult(requestCode, Activity.RESULT_OK,
                Intent().putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, ArrayList(picked)))
        }
    }
}

class SelectionCreator internal constructor(private val matisse: Matisse, private val mimeTypes: Set<MimeType>) {
    private var maxSelectable = 1
    private var thumbnailScale = 0.5f
    private var engine: ImageEngine = GlideEngine()

    fun maxSelectable(max: Int) = apply { maxSelectable = max }
    fun thumbnailScale(scale: Float) = apply { thumbnailScale = scale }
    fun imageEngine(engine: ImageEngine) = apply { this.engine = engine }

    // The small picker has a single look: images only, no counters, no preview, any orientation.
    fun showSingleMediaType(single: Boolean) = this
    fun countable(countable: Boolean) = this
    fun restrictOrientation(orientation: Int) = this
    fun showPreview(show: Boolean) = this

    fun forResult(requestCode: Int) {
        val fragment = matisse.fragment
        val context = fragment.requireContext()
        val table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val names = mimeTypes.map { it.mimeTypeName }
        val images = ArrayList<Uri>()
        context.contentResolver.query(table, null, null, null, "${MediaStore.MediaColumns.DATE_MODIFIED} DESC")?.use { c ->
            val id = c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
            val mime = c.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
            while (c.moveToNext()) {
                if (mime < 0 || c.getString(mime) in names) images.add(ContentUris.withAppendedId(table, c.getLong(id)))
            }
        }
        val picked = ArrayList<Uri>()
        var delivered = false
        val size = context.resources.displayMetrics.widthPixels / 3
        val grid = GridView(context).apply {
            numColumns = 3
            adapter = object : BaseAdapter() {
                override fun getCount() = images.size
                override fun getItem(position: Int) = images[position]
                override fun getItemId(position: Int) = position.toLong()
                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    val view = convertView as? ImageView ?: ImageView(context).apply {
                        layoutParams = AbsListView.LayoutParams(size, size)
                        scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                    // Passes no placeholder, so a cell is blank while its thumbnail loads.
                    // Matisse's grid passes its own placeholder drawable here.
                    engine.loadThumbnail(context, (size * thumbnailScale).toInt(), null, view, images[position])
                    view.alpha = if (images[position] in picked) 0.5f else 1f
                    return view
                }
            }
        }
        lateinit var dialog: AlertDialog
        val finish = { result: List<Uri>? ->
            delivered = true
            dialog.dismiss()
            Matisse.deliver(fragment, requestCode, result)
        }
        dialog = AlertDialog.Builder(context)
            .setTitle(if (images.isEmpty()) "No images on this device" else "Choose up to $maxSelectable")
            .setView(grid)
            .setPositiveButton(android.R.string.ok) { _, _ -> finish(picked.takeIf { it.isNotEmpty() }) }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { if (!delivered) Matisse.deliver(fragment, requestCode, null) }
            .create()
        grid.setOnItemClickListener { _, _, position, _ ->
            val uri = images[position]
            if (!picked.remove(uri)) picked.add(uri)
            (grid.adapter as BaseAdapter).notifyDataSetChanged()
            if (picked.size >= maxSelectable) finish(picked)
        }
        dialog.show()
    }
}
