/*
 * A horizontal, snapping list with one item per CalorieActivityRate value, plus a title and a
 * subtitle. There are two ways to select a rate: tapping an item (through the adapter's listener)
 * or assigning selectedValue. Both store the rate, write its label into the subtitle and call
 * scrollToActivityRate. That call centres and highlights the item, but only once the list has a
 * width. Every constructor runs initComponents, so the lateinit adapter and layout manager are set
 * before any scroll can happen.
 */
package app.cyrilix.de.base.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.health.HealthActivityRateSelectorAdapter
import app.cyrilix.de.base.enums.health.CalorieActivityRate
import app.cyrilix.de.base.utils.helpers.CustomLinearSnapHelper

class HealthActivityRateSelector : ConstraintLayout {

    /**
     * Starts at AR5, but the subtitle and highlight are not set until a tap or an assignment.
     */
    private var activityRate: CalorieActivityRate = CalorieActivityRate.AR5
    private lateinit var adapter: HealthActivityRateSelectorAdapter
    private lateinit var layoutManager : LinearLayoutManager

    constructor(context: Context) : super(context) {
        inflateView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateView(context)
    }

    private fun inflateView(context: Context){
        inflate(context, R.layout.layout_health_activity_rate_selector, this)
        initComponents()
    }

    /**
     * initComponents initialize adapters components for recycler views.
     */
    private fun initComponents() {
        layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.HORIZONTAL

        rootView.findViewById<SPLTextView>(R.id.tv_activity_rate_selector_title).text =
            context.resources.getString(R.string.HealthActivityRate)

        // values() returns the enum in declaration order, and the adapter receives this array, so
        // item positions follow that order.
        val activityRateValues: Array<CalorieActivityRate> = CalorieActivityRate.values()
        val activityRateSelectorListener = object : HealthActivityRateSelectorAdapter.HealthActivityRateSelectorListener {
            override fun onClick(activityRate: CalorieActivityRate, adapterPosition: Int) {
                rootView.findViewById<SPLTextView>(R.id.tv_activity_rate_selector_subtitle).text =
                    context.resources.getString(CalorieActivityRate.getStringId(activityRate))
                // The qualified this is needed because a bare this inside the object expression
                // refers to the listener.
                this@HealthActivityRateSelector.activityRate = activityRate
                scrollToActivityRate(this@HealthActivityRateSelector.activityRate)
            }
        }
        adapter = HealthActivityRateSelectorAdapter(context,activityRateValues, activityRateSelectorListener)
        rootView.findViewById<RecyclerView>(R.id.activity_rate_selector_list).layoutManager = layoutManager
        val snapHelper = CustomLinearSnapHelper(context)
        snapHelper.attachToRecyclerView(rootView.findViewById(R.id.activity_rate_selector_list))
        rootView.findViewById<RecyclerView>(R.id.activity_rate_selector_list).adapter = adapter
    }

    /**
     * Scroll to Position of the selected Activity Rate.
     */
    private fun scrollToActivityRate(activityRate: CalorieActivityRate) {
        val screenWidth = rootView.findViewById<RecyclerView>(R.id.activity_rate_selector_list).width
        // Width is 0 before the first layout pass. An early selectedValue assignment therefore
        // stores the rate and sets the subtitle but leaves the list unscrolled and no item
        // selected.
        if (screenWidth > 0){
            // Reads the width of the first item view found with this id, which assumes every item
            // is equally wide.
            val itemWidth = rootView.findViewById<ConstraintLayout>(R.id.health_activity_rate_item).width
            val selectedItemPosition = CalorieActivityRate.getActivityRateIndex(activityRate)
            // The offset places the item's left edge so the item is centred. For a 1080 px list
            // and 200 px items, the offset is 540 - 100 = 440.
            layoutManager.scrollToPositionWithOffset(selectedItemPosition, (screenWidth /2)-(itemWidth / 2))
            adapter.selectItemAt(selectedItemPosition)
        }
    }

    /**
     * The setter repeats the tap path's steps directly and does not call the listener.
     */
    var selectedValue : CalorieActivityRate
        get() = activityRate
        set(value) {
            activityRate = value
            rootView.findViewById<SPLTextView>(R.id.tv_activity_rate_selector_subtitle).text =
                context.resources.getString(CalorieActivityRate.getStringId(activityRate))
            scrollToActivityRate(activityRate)
        }
}
