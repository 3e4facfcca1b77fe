/*
 * Callbacks AU0002VP uses to report results back to AU0002FR.
 */
package app.cyrilix.de.authentication

import app.cyrilix.de.base.activity.IDelegate

interface AU0002VPDelegate : IDelegate {
    fun submitFormSuccess()
    fun presenterSubmitSuccess()
}
