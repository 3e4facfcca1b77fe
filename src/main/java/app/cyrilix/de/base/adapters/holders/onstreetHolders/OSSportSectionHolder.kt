/*
 * A RecyclerView holder for a section header row; it only exposes the name view, and the adapter
 * fills it.
 */
package app.cyrilix.de.base.adapters.holders.onstreetHolders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.widgets.SPLTextView

class OSSportSectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val sectionNameTv: SPLTextView = itemView.findViewById(R.id.section_name_tv)
}
