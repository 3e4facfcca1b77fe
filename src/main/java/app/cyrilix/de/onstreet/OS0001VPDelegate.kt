/*
 * Callback that OS0001VP calls once the sports have been saved.
 */
package app.cyrilix.de.onstreet

import app.cyrilix.de.base.activity.IDelegate

interface OS0001VPDelegate : IDelegate {
    fun addSportsSuccess()

}
