/*
 * Adds the success callback that the sports-linking presenter calls once the server accepts the
 * sports.
 */
package app.cyrilix.de.cyrilix

import app.cyrilix.de.base.activity.IDelegate

interface SP0023VPDelegate : IDelegate {
    abstract fun addSportsSuccess()
}
