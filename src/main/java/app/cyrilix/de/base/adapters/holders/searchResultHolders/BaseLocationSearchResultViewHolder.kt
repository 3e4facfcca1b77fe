/*
 * Shows a location search result as one line of text, filling its single text view from the
 * result's fullName each time bind is called; the context argument is not used.
 */
package app.cyrilix.de.base.adapters.holders.searchResultHolders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.model.LocationSearchResultInfo
import app.cyrilix.de.base.widgets.SPLTextView

class BaseLocationSearchResultViewHolder(
        itemView: View
) : RecyclerView.ViewHolder(itemView) {

    private val resultTv: SPLTextView =
            itemView.findViewById(R.id.result_tv)

    fun bind(context: Context, result: LocationSearchResultInfo) {
        resultTv.text = result.fullName
    }
}
