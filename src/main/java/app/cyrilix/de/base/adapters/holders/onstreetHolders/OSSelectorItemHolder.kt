/*
 * Holder that exposes its parent_lyt view publicly and binds no data of its own.
 */
package app.cyrilix.de.base.adapters.holders.onstreetHolders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R

class OSSelectorItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

  val parentLyt: View = itemView.findViewById(R.id.parent_lyt)
}
