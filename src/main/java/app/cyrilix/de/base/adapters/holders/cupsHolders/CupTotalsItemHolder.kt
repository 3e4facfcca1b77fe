/*
 * Shows one title and value pair in a totals row. bind stores the context and info, then calls
 * initViews, which writes the title and the value's text into the two text views.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.model.cups.CupsTitleValueInfo
import app.cyrilix.de.base.widgets.SPLTextView
import com.google.android.material.imageview.ShapeableImageView

class CupTotalsItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val ivTotalLogo: ShapeableImageView = itemView.findViewById(R.id.ilcup_totals_logo)
    private val tvTotalName: SPLTextView = itemView.findViewById(R.id.ilcup_totals_name)
    private val tvTotalValue: SPLTextView = itemView.findViewById(R.id.ilcup_totals_value)
    lateinit var context: Context
    private lateinit var info: CupsTitleValueInfo

    fun bind(context: Context, info: CupsTitleValueInfo) {
        this.context = context
        this.info = info
        initViews()
    }

    fun initViews() {
        tvTotalName.text = info.title
        // The value goes through toString, so a value of 12 is shown as "12".
        tvTotalValue.text = info.value.toString()
    }
}
