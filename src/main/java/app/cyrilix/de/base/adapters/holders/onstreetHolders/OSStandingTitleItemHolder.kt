/*
 * Binds a standings group header that shows the group name and decides whether the title layout is
 * visible.
 */
package app.cyrilix.de.base.adapters.holders.onstreetHolders

import android.content.Context
import android.view.View

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.widgets.SPLTextView

class OSStandingTitleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private lateinit var groupName: String

    private val tvTitle = itemView.findViewById<SPLTextView>(R.id.ilstanding_group_title)

    private val lytTitle = itemView.findViewById<LinearLayoutCompat>(R.id.ilstanding_group_ll_title)

    lateinit var context: Context


    fun bind(context: Context, groupName: String){

        this.context = context
        this.groupName = groupName

        initViews()
        initListeners()


    }

    fun initViews(){

        tvTitle.text = groupName
        // A name starting with "#", such as "#A", makes the layout visible, while a name like
        // "Group A" makes it INVISIBLE. INVISIBLE still keeps the layout's space in the row,
        // unlike GONE.
        lytTitle.visibility = if (!groupName.startsWith("#")) View.INVISIBLE else View.VISIBLE

    }

    fun initListeners(){

    }
}
