/*
 * Holds the icon and title views of an empty-list row. Binding only replaces the title text and
 * leaves the icon as the layout sets it.
 */
package app.cyrilix.de.base.adapters.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.widgets.SPLTextView

import com.google.android.material.imageview.ShapeableImageView

class EmptyListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val emptyIcon: ShapeableImageView = itemView.findViewById(R.id.empty_icon)
    val emptyTitle: SPLTextView = itemView.findViewById(R.id.empty_title)

    fun bind(text: String) {
        emptyTitle.text = text
    }
}
