/*
 * Shows a standings group heading: bind stores the context and the group string, then calls
 * initViews, which copies the string into the title view.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.widgets.SPLTextView

class APISeasonStandingTitleItemHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    lateinit var context : Context
    private lateinit var info : String

    // Views
    private val tvTitle: SPLTextView = itemView.findViewById(R.id.ilstanding_group_title)

    // Binders
    fun bind(context: Context, group: String){
        this.context = context

        info = group

        initViews()
        initListeners()
    }

    fun initViews(){
        tvTitle.text = info
    }

    fun initListeners() {

    }
}
