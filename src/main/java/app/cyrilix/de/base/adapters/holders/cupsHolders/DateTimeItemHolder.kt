/*
 * Shows a single string in a row. bind stores it with the context, and initViews writes it
 * unchanged to the text view, replacing whatever a recycled row showed.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.widgets.SPLTextView

class DateTimeItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tvDatetime: SPLTextView = itemView.findViewById(R.id.ildatetime)
    lateinit var context: Context
    private lateinit var datetime: String

    fun bind(context: Context, datetime: String) {
        this.context = context
        this.datetime = datetime
        initViews()
    }

    fun initViews() {
        tvDatetime.text = datetime
    }

}
