/*
 * Lays out gallery entries in a grid, using a photo holder for each GalleryInfo and a progress
 * spinner for any other entry. Like the feed adapter, it relies on BaseLazyAdapter's isLoading()
 * to decide whether an empty list still shows a row.
 */
package app.cyrilix.de.base.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.GridPhotoGalleryHolder
import app.cyrilix.de.base.adapters.holders.gridListHolders.GridTextPostHolder
import app.cyrilix.de.base.model.cups.GalleryInfo

class GridGalleryAdapter(private val context: Context, private val gallery: List<Any>) :
    BaseLazyAdapter(gallery) {
    companion object {
        /**
         * The view type getItemViewType returns for GalleryInfo entries.
         */
        private const val MEDIA_VIEW_TYPE = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            -1 -> ProgressHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.layout_load_more_items_progress, parent, false)
            )
            MEDIA_VIEW_TYPE -> GridPhotoGalleryHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.grid_photo_gallery_layout, parent, false)
            )
            else -> GridTextPostHolder(
                LayoutInflater.from(context).inflate(R.layout.grid_text_post_layout, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GridPhotoGalleryHolder -> {
                // Only GalleryInfo positions get MEDIA_VIEW_TYPE, so the cast holds for photo
                // holders.
                val info = gallery[position] as GalleryInfo
                holder.bind(context, info)
                holder.itemView.setOnClickListener { }
            }
            is ProgressHolder -> {
                holder.progressBar.isIndeterminate = true
                // Clears any click handler left over from an earlier use of the recycled view.
                holder.itemView.setOnClickListener(null)
            }
        }

    }

    /**
     * A non-empty list shows one row per entry. An empty list shows one row while isLoading() is
     * false and none while it is true.
     */
    override fun getItemCount() =
        if (gallery.isNotEmpty()) gallery.size else if (!isLoading()) 1 else gallery.size

    /**
     * An empty list also maps to -1, so its single placeholder row is a progress spinner rather
     * than an empty message.
     */
    override fun getItemViewType(position: Int) = when {
        gallery.isNotEmpty() -> when (gallery[position]) {
            is GalleryInfo -> {
                MEDIA_VIEW_TYPE
            }
            else -> -1
        }
        else -> -1
    }

}
