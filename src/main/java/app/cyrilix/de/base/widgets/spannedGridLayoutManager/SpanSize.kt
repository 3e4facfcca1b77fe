package app.cyrilix.de.base.widgets.spannedGridLayoutManager

/**
 * How many grid cells an item covers: width across, height down.
 */
class SpanSize(val width: Int, val height: Int)
