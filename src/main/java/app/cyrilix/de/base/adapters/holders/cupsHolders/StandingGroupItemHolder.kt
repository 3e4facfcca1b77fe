/*
 * Shows a group heading row in the standings list. bind stores the context and GroupInfo before
 * initViews copies groupTitle into the single title view.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.model.cups.GroupInfo
import app.cyrilix.de.base.widgets.SPLTextView

class StandingGroupItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    lateinit var context: Context
    private lateinit var info: GroupInfo

    private val tvTitle: SPLTextView = itemView.findViewById(R.id.ilstanding_group_title)

    fun bind(context: Context, group: GroupInfo) {
        this.context = context
        this.info = group

        initViews()
        initListeners()
    }


    /**
     * Reads the lateinit info, so calling this before bind throws
     * UninitializedPropertyAccessException.
     */
    fun initViews() {
        tvTitle.text = info.groupTitle
    }

    fun initListeners() {

    }
}
