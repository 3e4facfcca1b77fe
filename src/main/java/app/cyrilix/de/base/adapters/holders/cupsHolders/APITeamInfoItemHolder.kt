/*
 * Displays a title and value pair in one row: bind stores the context and the TitleValueInfo, then
 * calls initViews, which copies the title and value into the two text views.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.model.TitleValueInfo
import app.cyrilix.de.base.widgets.SPLTextView

open class APITeamInfoItemHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    lateinit var context : Context
    private lateinit var static : TitleValueInfo

    // Views
    private val tvTitle: SPLTextView = itemView.findViewById(R.id.tvCupTreesTitle)
    private val tvValue: SPLTextView = itemView.findViewById(R.id.tvValue)

    // Binders
    fun bind(context: Context, static: TitleValueInfo){
        this.context = context
        this.static = static
        initViews()
    }

    /**
     * Open so a subclass can change how the pair is shown; an override still runs from bind, after
     * static has been set.
     */
    open fun initViews(){
        tvTitle.text = static.title
        tvValue.text = static.value
    }
}
