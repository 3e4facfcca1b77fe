/*
 * GridView that, while isExpanded is true, measures at its full content height instead of
 * scrolling. It then stores that height in its layout params and reports it to an optional
 * listener. When isExpanded is false, it measures like a plain GridView.
 */
package app.cyrilix.de.base.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridView

class SPLGridView : GridView {

    var onMeasureChangeListener: OnMeasureChangeListener? = null

    var isExpanded = true

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // MeasureSpec keeps its mode in the two high bits, so the size must fit in the lower 30
        // bits. Int.MAX_VALUE shr 2 is 536870911, which is large enough for any grid.
        if (isExpanded) { // Calculate entire height by providing a very large height hint.
            // Int.MAX_VALUE shr 2 serves as the upper height bound.
            val expandSpec = View.MeasureSpec.makeMeasureSpec(
                Int.MAX_VALUE shr 2,
                View.MeasureSpec.AT_MOST
            )
            super.onMeasure(widthMeasureSpec, expandSpec)
            val layoutParams = layoutParams
            // Stores the full height in the layout params, so the parent lays the grid out at that
            // exact height.
            layoutParams.height = measuredHeight

            // trigger listener
            onMeasureChangeListener?.OnMeasureChange(measuredHeight, layoutParams.width)

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Receives the measured height first and then layoutParams.width, which may be MATCH_PARENT or
     * WRAP_CONTENT rather than a pixel width.
     */
    interface OnMeasureChangeListener {
        fun OnMeasureChange(newheight: Int, newWidth: Int)
    }
}
