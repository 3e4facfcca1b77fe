/*
 * Fills a department row with a title, a subtitle and a background color taken from the bound
 * info. bind must run before initViews.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.model.cups.DepartmentInfo
import app.cyrilix.de.base.widgets.SPLTextView

class DepartmentItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tvTitle: SPLTextView = itemView.findViewById(R.id.ilcups_department_title)
    private val tvSubTitle: SPLTextView = itemView.findViewById(R.id.ilcups_department_subtitle)
    lateinit var context: Context
    private lateinit var info: DepartmentInfo

    fun bind(context: Context, department: DepartmentInfo) {
        this.context = context
        this.info = department
        initViews()
    }

    fun initViews() {
        tvTitle.text = info.title
        tvSubTitle.text = info.subTitle
        // Color.parseColor accepts forms like "#RRGGBB", so "#FF0000" gives a red row. A string it
        // cannot parse throws IllegalArgumentException, which is not caught here.
        itemView.setBackgroundColor(Color.parseColor(info.color))
    }
}
