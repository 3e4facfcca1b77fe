/*
 * Holds the cover row's button; bind wires its click to the adapter listener's onStartClick.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.cups.CupsAdapter
import app.cyrilix.de.base.widgets.SPLButton

class SP0011CoverHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val onStreetBtn: SPLButton = itemView.findViewById(R.id.on_street_btn)

    fun bind(listener: CupsAdapter.ICupsAdapterListener?) {
        // Each bind replaces the previous click handler; with a null listener, a click does
        // nothing.
        onStreetBtn.setOnClickListener { listener?.onStartClick() }
    }

}
