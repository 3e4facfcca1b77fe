/*
 * Shows poster background images as single-choice radio rows, with each image named by a String
 * item. The chosen image's decoded bitmap goes to the subclass through onPosterItemSelected.
 * selectedIndex and selectedHolder track the one checked row across binds and clicks.
 * changeSelected is the only place that sets selectedIndex and fires the callback. Row 0 is
 * selected on its own the first time it is bound while nothing is selected. Non-String items, and
 * an empty list that is not loading, appear as progress rows.
 */
package app.cyrilix.de.base.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import com.google.android.material.radiobutton.MaterialRadioButton

abstract class PosterBackgroundAdapter(private val context: Context,
                              private val images: List<Any>) : BaseLazyAdapter(images) {

    var selectedHolder: PosterBackgroundHolder? = null
    /**
     * -1 means no selection; the first bind of row 0 sees it and selects that row.
     */
    var selectedIndex = -1

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            // poster image row
            -3 -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_layout_poster_image, parent, false)
                holder = PosterBackgroundHolder(view)
            }
            else -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_load_more_items_progress, parent, false)
                holder = ProgressHolder(view)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PosterBackgroundHolder) {
            val item = images[position] as String
            holder.bind(context, item)
            // Holders are reused across positions, so the check state is reset on every bind from
            // selectedIndex rather than left in the recycled view.
            holder.itemView.findViewById<MaterialRadioButton>(R.id.poster_radio).isChecked = position == selectedIndex
            if (position == selectedIndex) selectedHolder = holder
            // Row 0 is selected when it is bound while nothing is selected yet, which calls
            // onPosterItemSelected for it.
            if (position == 0 && selectedIndex == -1) changeSelected(holder, position)
            // Unchecks the previous row's radio before selecting this one; position is the value
            // captured when this holder was bound.
            holder.itemView.setOnClickListener { view ->
                selectedHolder?.let {
                    it.itemView.findViewById<MaterialRadioButton>(R.id.poster_radio).isChecked = false
                }
                changeSelected(holder, position)
            }
        } else if (holder is ProgressHolder) {
            holder.progressBar.isIndeterminate = true
            holder.itemView.setOnClickListener(null)
        }
    }

    private fun changeSelected(holder: PosterBackgroundHolder, position: Int) {
        // The callback fires only when the holder's bitmap is non-null, so a failed load still
        // moves the selection but sends no notification.
        holder.bitmap?.let { onPosterItemSelected(it) }
        selectedHolder = holder
        selectedIndex = position
        holder.itemView.findViewById<MaterialRadioButton>(R.id.poster_radio).isChecked = true
    }

    override fun getItemCount(): Int {
        return if (images.size <= 0 && !isLoading()) 1 else images.size
    }

    override fun getItemViewType(position: Int): Int {
        // An empty list gets the progress row type; together with getItemCount, this shows one
        // progress row when not loading.
        if (images.size == 0) return -1
        return when (images[position]) {
            is String -> -3
            else -> -1
        }
    }

    abstract fun onPosterItemSelected(bitmap: Bitmap)
}
