/*
 * Renders one category row of a RecyclerView list. bind stores the category, its event count and
 * the expanded flag, then calls initViews to draw them. initViews is open for subclasses, but it
 * reads the lateinit category, so it must only run after bind has set it.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.graphics.Typeface
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.model.cups.APICategoryInfo
import app.cyrilix.de.base.widgets.SPLTextView
import app.cyrilix.de.cups.CupsAPIFactory

import com.google.android.material.imageview.ShapeableImageView

open class APICategoryItemHolder(iv: View) : RecyclerView.ViewHolder(iv) {

    lateinit var context: Context
    private val ivLogo = iv.findViewById<ShapeableImageView>(R.id.ivLogo)
    private val tvTitle = iv.findViewById<SPLTextView>(R.id.tvTitle)
    private val tvCount = iv.findViewById<SPLTextView>(R.id.ilcups_count)
    private val ivIndicator = iv.findViewById<ShapeableImageView>(R.id.ivIndicator)

    private lateinit var category: APICategoryInfo
    private var isExpanded = false
    private var eventCount = 0

    fun bind(
        context: Context,
        category: APICategoryInfo,
        count: Int,
        isExpanded: Boolean,
    ) {
        this.context = context
        this.category = category
        this.isExpanded = isExpanded
        this.eventCount = count

        initViews()
    }

    open fun initViews() {
        tvTitle.setTypeface(null, Typeface.BOLD)
        tvTitle.setText(category.name)
        tvCount.setText(eventCount.toString())
        // The chevron only mirrors the expanded state passed in by the caller. The holder never
        // toggles it itself, so the adapter must rebind the row to change the arrow.
        if (isExpanded) {
            ivIndicator.setImageResource(R.drawable.ic_chevron_arrow_down)
        } else {
            ivIndicator.setImageResource(R.drawable.ic_chevron_arrow_right)
        }
        // Fetching and showing the logo is handed to CupsAPIFactory, which gets the whole category
        // and the target image view.
        CupsAPIFactory.loadCategoryLogo(category, ivLogo)
    }

}
