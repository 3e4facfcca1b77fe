/*
 * Callback that AU0009VP fires once a report is accepted.
 */
package app.cyrilix.de.authentication

import app.cyrilix.de.base.activity.IDelegate

interface AU0009VPDelegate : IDelegate{
    fun reportSuccess()
}
