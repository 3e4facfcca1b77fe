/*
 * Lets a component respond to a back press with a Boolean result.
 */
package app.cyrilix.de.base.interfaces

interface OnBackPressed {
    fun onBackPressed(): Boolean
}
