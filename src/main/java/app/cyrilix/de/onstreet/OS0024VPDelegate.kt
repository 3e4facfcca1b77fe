/*
 * Adds the result-submitted callback to the base delegate.
 */
package app.cyrilix.de.onstreet

import app.cyrilix.de.base.activity.IDelegate

interface OS0024VPDelegate : IDelegate {
    fun onSetMatchResultSuccess()
}
