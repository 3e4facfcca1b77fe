package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.widgets.SPLTextView

/**
 * Title row of a statistics group: shows the group's name.
 */
class APITitleItemHolder(iv: View) : RecyclerView.ViewHolder(iv) {
    lateinit var context: Context
    private val tvTitle = iv.findViewById<SPLTextView>(R.id.tvTitle)

    fun bind(context: Context, title: String) {
        this.context = context
        tvTitle.text = title
    }
}
