/*
 * Declares a single no-argument callback, scrollEnd, for when scrolling reaches its end.
 */
package app.cyrilix.de.base.interfaces

interface OnScrollEndsListener {
    fun scrollEnd()
}
