/*
 * Places items on a grid of square cells and lays out only the items that cross the visible band,
 * scrolling by a single pixel offset. onLayoutChildren rebuilds every item's cell rectangle with
 * placeItems, clamps scroll to the new content height, then calls fill. fill attaches, measures
 * and positions the items in view and recycles the rest. scrollVerticallyBy only moves scroll and
 * calls fill again. places, rows and scroll are shared between these calls, so scrolling and
 * scrollToPosition use the places from the last layout pass. The cell side is the content width
 * divided by spans, so every height follows the width.
 */
package app.cyrilix.de.base.widgets.spannedGridLayoutManager

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Lays items out on a grid of square cells, `spans` cells across the width, scrolling vertically.
 * Each item covers the cells its SpanSize asks for (1x1 without a spanSizeLookup) and takes, in
 * adapter order, the first free place from the top left.
 */
class SpannedGridLayoutManager(val orientation: Orientation, val spans: Int) : RecyclerView.LayoutManager() {

    enum class Orientation { VERTICAL }

    /**
     * placeItems calls this once per adapter position on each layout pass. It clamps the width to
     * 1..spans and raises the height to at least 1.
     */
    class SpanSizeLookup(val position: (Int) -> SpanSize)

    var spanSizeLookup: SpanSizeLookup? = null
        set(value) {
            field = value
            // New sizes only take effect when placeItems runs again, which happens in the layout
            // pass requested here.
            requestLayout()
        }

    // Place of each item in cell units, and the number of rows in use.
    private val places = ArrayList<Rect>()
    /**
     * Counts the rows down to the last one holding any item; 0 for an empty adapter.
     */
    private var rows = 0
    /**
     * Counts the pixels of content above the view's top edge. onLayoutChildren and
     * scrollVerticallyBy keep it between 0 and contentHeight - height.
     */
    private var scroll = 0

    /**
     * Integer division drops the remainder: a width of 1000 with no padding and 3 spans gives
     * cells of 333, leaving 1 pixel unused on the right.
     */
    private val cellSize: Int
        get() = (width - paddingLeft - paddingRight) / spans

    /**
     * 4 rows of 333 with 8 pixels of top and bottom padding give 1348.
     */
    private val contentHeight: Int
        get() = rows * cellSize + paddingTop + paddingBottom

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun canScrollVertically() = true

    // Lets a list with wrap_content height measure itself from the items it lays out.
    override fun isAutoMeasureEnabled() = true

    /**
     * Layout runs only when the RecyclerView asks for it, after adapter changes, a new size or
     * requestLayout.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (state.itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            places.clear()
            rows = 0
            scroll = 0
            return
        }
        // All places are recomputed from scratch on every layout pass, so the cost grows with the
        // item count, not the visible count.
        placeItems(state.itemCount)
        // The item count or the width may have changed since the last pass. With content shrunk to
        // 900 in a 1000-high view, the bound is maxOf(0, -100) = 0, so the list returns to the
        // top.
        scroll = scroll.coerceIn(0, maxOf(0, contentHeight - height))
        fill(recycler)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // Returns the distance actually moved; RecyclerView treats a shorter answer than dy as
        // reaching an edge. With contentHeight 1348 and height 500, scroll 800 and dy 100 give
        // target 848, so 48 is returned.
        val target = (scroll + dy).coerceIn(0, maxOf(0, contentHeight - height))
        val scrolled = target - scroll
        if (scrolled != 0) {
            scroll = target
            fill(recycler)
        }
        return scrolled
    }

    /**
     * The item's row lands at the top of the content area. The value is not clamped here; the
     * layout pass it requests clamps it in onLayoutChildren. Positions not placed by an earlier
     * layout pass are ignored.
     */
    override fun scrollToPosition(position: Int) {
        if (position in places.indices) {
            scroll = places[position].top * cellSize
            requestLayout()
        }
    }

    /**
     * Offset, extent and range are all in pixels, so scrollbars show the visible share of the
     * whole grid.
     */
    override fun computeVerticalScrollOffset(state: RecyclerView.State) = scroll

    override fun computeVerticalScrollExtent(state: RecyclerView.State) = height

    override fun computeVerticalScrollRange(state: RecyclerView.State) = contentHeight

    /**
     * Places items first-fit: for each item, the scan starts at the first row that is not full,
     * moves right one column at a time and wraps to the next row when the item no longer fits.
     * With 3 spans and sizes 2x2, 1x1, 1x1, 1x1, the items take cells (0,0)-(2,2), (2,0), (2,1)
     * and (0,2). A free place is always found, because w is at most spans and new empty rows are
     * added on demand.
     */
    private fun placeItems(count: Int) {
        places.clear()
        val taken = ArrayList<BooleanArray>()
        fun isFree(row: Int, col: Int, w: Int, h: Int): Boolean {
            for (r in row until row + h) {
                // The grid grows lazily while it is probed. When isFree answers true, every row
                // the item needs already exists, so the marking loop below can index it.
                while (taken.size <= r) taken.add(BooleanArray(spans))
                for (c in col until col + w) if (taken[r][c]) return false
            }
            return true
        }
        var firstOpenRow = 0
        for (i in 0 until count) {
            val size = spanSizeLookup?.position?.invoke(i) ?: SpanSize(1, 1)
            val w = size.width.coerceIn(1, spans)
            val h = maxOf(1, size.height)
            var row = firstOpenRow
            var col = 0
            while (!isFree(row, col, w, h)) {
                // col moves before the test. With 3 spans and w 2, columns 0 and 1 are tried; col
                // 2 exceeds 1, so the scan wraps to column 0 of the next row.
                if (++col > spans - w) {
                    col = 0
                    row++
                }
            }
            for (r in row until row + h) for (c in col until col + w) taken[r][c] = true
            places.add(Rect(col, row, col + w, row + h))
            // Only rows with every cell taken are skipped. A gap left beside a wide item in a
            // later row can still take a smaller item further down the adapter.
            while (firstOpenRow < taken.size && taken[firstOpenRow].all { it }) firstOpenRow++
        }
        // Probing can leave empty rows at the end of taken, so the count is based on the last row
        // holding a cell, not on taken.size.
        rows = taken.indexOfLast { row -> row.any { it } } + 1
    }

    // Lays out the items that show at the current scroll position; the others go back to the pool.
    private fun fill(recycler: RecyclerView.Recycler) {
        // Scrapping every attached view lets getViewForPosition hand back the same views for
        // positions that are still visible.
        detachAndScrapAttachedViews(recycler)
        val cell = cellSize
        val insets = Rect()
        // While measured without a height limit, every item is laid out.
        val visibleBottom = if (heightMode == View.MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else height
        for (i in places.indices) {
            val place = places[i]
            // Positions are relative to the view's top edge. With a row of 2, cell 333, top
            // padding 8 and scroll 500, top = 8 + 666 - 500 = 174.
            val top = paddingTop + place.top * cell - scroll
            val bottom = top + place.height() * cell
            // The test uses the view's edges, not the padded area, so items under the padding are
            // still drawn.
            if (bottom <= 0 || top >= visibleBottom) continue
            val view: View = recycler.getViewForPosition(i)
            addView(view)
            // The child is measured smaller by its decoration insets and margins.
            // layoutDecoratedWithMargins adds them back, so the whole cell rectangle is filled
            // exactly.
            calculateItemDecorationsForChild(view, insets)
            val params = view.layoutParams as RecyclerView.LayoutParams
            val width = place.width() * cell
            view.measure(
                View.MeasureSpec.makeMeasureSpec(
                    maxOf(0, width - insets.left - insets.right - params.leftMargin - params.rightMargin),
                    View.MeasureSpec.EXACTLY
                ),
                View.MeasureSpec.makeMeasureSpec(
                    maxOf(0, bottom - top - insets.top - insets.bottom - params.topMargin - params.bottomMargin),
                    View.MeasureSpec.EXACTLY
                )
            )
            val left = paddingLeft + place.left * cell
            layoutDecoratedWithMargins(view, left, top, left + width, bottom)
        }
        // The scrap list is copied first, because recycling a scrapped view removes it from that
        // list.
        recycler.scrapList.toList().forEach { recycler.recycleView(it.itemView) }
    }
}
