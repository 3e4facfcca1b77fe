/*
 * Renders one statistic row. bind stores a group statistic and calls initViews, which writes its
 * name and the home and away values into three text views. initViews is open for subclasses but
 * depends on the lateinit static, so it must only run after bind.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.model.cups.APIEventStaticInfo
import app.cyrilix.de.base.widgets.SPLTextView

open class APIEventStaticsItemHolder(iv: View) : RecyclerView.ViewHolder(iv) {
    lateinit var context: Context
    private val tvTitle = iv.findViewById<SPLTextView>(R.id.tvTitle)
    private val tvHomeValue = iv.findViewById<SPLTextView>(R.id.tvHomeValue)
    private val tvAwayValue = iv.findViewById<SPLTextView>(R.id.tvAwayValue)

    private lateinit var static: APIEventStaticInfo.APIGroupStaticInfo

    fun bind(
        context: Context,
        static: APIEventStaticInfo.APIGroupStaticInfo,
    ) {
        this.context = context
        this.static = static

        initViews()
    }

    open fun initViews() {
        tvTitle.setText(static.name)
        tvHomeValue.setText(static.home)
        tvAwayValue.setText(static.away)
    }
}
