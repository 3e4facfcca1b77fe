/*
 * Shows a stage heading from a plain string: bind keeps the context and the string, then initViews
 * puts the string in the title view.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.widgets.SPLTextView

class StandingLevelItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    lateinit var context: Context
    private lateinit var info: String

    /**
     * Shares the ilstanding_group_title id with the group and team rows, so each of those layouts
     * needs that id.
     */
    private val tvTitle: SPLTextView = itemView.findViewById(R.id.ilstanding_group_title)

    fun bind(context: Context, levelTitle: String) {
        this.context = context
        this.info = levelTitle

        initViews()
        initListeners()
    }


    fun initViews() {
        tvTitle.text = info
    }

    fun initListeners() {

    }
}
