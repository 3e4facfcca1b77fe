/*
 * Feeds a RecyclerView with a list of TitleValueInfo rows. Most rows are drawn as title/value
 * pairs, and the row titled "Location" is drawn as a map. getItemViewType picks a numeric type per
 * position, onCreateViewHolder turns that type into a holder, and onBindViewHolder binds by
 * checking the holder's class, so the three have to agree. An empty list with isLoading() false
 * shows a single empty-list row, and entries that are not TitleValueInfo get the loading row.
 */
package app.cyrilix.de.base.adapters.onstreet

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.adapters.holders.EmptyListHolder
import app.cyrilix.de.base.adapters.holders.MapItemHolder
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.TitleValueItemHolder
import app.cyrilix.de.base.model.TitleValueInfo

import com.google.android.gms.maps.model.LatLng

class OS0006InfoAdapter(private val context: Context, var list: List<Any>) : BaseLazyAdapter(list) {

    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(obj: TitleValueInfo, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Every branch of the when below assigns a holder, including the else branch for -3, so
        // the !! at the return always succeeds.
        var viewHolder: RecyclerView.ViewHolder? = null
        val inflater = LayoutInflater.from(this.context)
        when (viewType) {
            // Location row shown as a map
            -4 -> {

                val view = LayoutInflater.from(this.context).inflate(R.layout.item_layout_map, parent, false)
                viewHolder = MapItemHolder(view)

            }

            // Empty list
            -2 -> {

                val view = inflater.inflate(R.layout.list_empty_row_item, parent, false)
                viewHolder = EmptyListHolder(view)

            }

            // Loading more items
            -1 -> {

                val view = inflater.inflate(R.layout.layout_load_more_items_progress, parent, false)
                viewHolder = ProgressHolder(view)

            }

            else -> {

                val view = LayoutInflater.from(this.context).inflate(R.layout.item_layout_title_value, parent, false)
                viewHolder = TitleValueItemHolder(view)

            }
        }

        return viewHolder!!
    }

    // -4: map, -3: title/value row, -1: loading, -2: empty list
    override fun getItemViewType(pos: Int): Int {
        // An empty list returns -2 without reading pos, matching the single row getItemCount
        // reports. Otherwise an item titled exactly "Location" (case-sensitive) gives -4, any
        // other TitleValueInfo gives -3, and anything else gives -1.
        return if (list.isNotEmpty()) {
            val item = list[pos]
            if (item is TitleValueInfo) {
                if (item.title == "Location")
                    -4
                else
                    -3
            } else {
                -1
            }
        } else {
            -2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Dispatch is by holder class, so a ProgressHolder is left unbound here.
        if (holder is TitleValueItemHolder) {
            val tvInfoItem = list[position] as TitleValueInfo
            holder.bind(tvInfoItem, position)
        } else if (holder is MapItemHolder) {
            val tvInfoItem = list[position] as TitleValueInfo
            // Expects "lat,lon": for example "52.5,13.4" splits into two parts and gives
            // LatLng(52.5, 13.4). Any other part count, such as an empty value (one part) or three
            // parts, falls back to LatLng(0.0, 0.0).
            val latAndLon = tvInfoItem.value.split(",")
            val location = if (latAndLon.size == 2) {
                val lat = latAndLon[0].toDouble()
                val lon = latAndLon[1].toDouble()
                LatLng(lat, lon)
            } else
                LatLng(0.toDouble(), 0.toDouble())
            holder.bind(location, position)
        } else if (holder is EmptyListHolder) {
            holder.bind(context.getString(R.string.OSCommentsListIsEmpty))
        }
    }


    override fun getItemCount(): Int {
        // An empty list while isLoading() is true gives zero rows. Only an empty list with
        // isLoading() false gives the one -2 placeholder row.
        return if (list.size > 0 || isLoading()) {
            list.size
        } else {
            1
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Map holders get their own recycle hook before the base RecyclerView handling runs.
        if(holder is MapItemHolder){
            holder.onViewRecycled()
        }
        super.onViewRecycled(holder)
    }
}
