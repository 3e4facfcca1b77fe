/*
 * Declares a single callback that receives the index of the newly selected tab.
 */
package app.cyrilix.de.base.interfaces

interface PagerAdapterListener {
    fun onTabChange(index: Int)
}
