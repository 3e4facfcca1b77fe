/*
 * Fills a row's title and value text views from a TitleValueInfo, replacing whatever an earlier
 * bind left.
 */
package app.cyrilix.de.base.adapters.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.model.TitleValueInfo
import app.cyrilix.de.base.widgets.SPLTextView

class TitleValueItemHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    /**
     * The views are looked up once per holder and reused on every rebind.
     */
    private val tvTitle: SPLTextView = itemView.findViewById(R.id.tv_title)
    private val tvValue: SPLTextView = itemView.findViewById(R.id.tv_value)

    fun bind(info: TitleValueInfo, position: Int) {
        tvTitle.text = info.title
        tvValue.text = info.value
    }
}
