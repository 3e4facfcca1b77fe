/*
 * OS0023VP calls this single callback after news is added or edited successfully.
 */
package app.cyrilix.de.onstreet

import app.cyrilix.de.base.activity.IDelegate

interface OS0023VPDelegate : IDelegate {
    fun newsAddSuccess()
}
