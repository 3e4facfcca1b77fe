/*
 * Single callback through which the image step reports a saved image.
 */
package app.cyrilix.de.authentication

import app.cyrilix.de.base.activity.IDelegate

interface AU0006VPDelegate : IDelegate {
    fun presenterSubmitSuccess()
}
