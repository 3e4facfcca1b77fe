/*
 * Callbacks the personal-details presenter uses for a saved form and a link-name check.
 */
package app.cyrilix.de.authentication

import app.cyrilix.de.base.activity.IDelegate

interface AU0005VPDelegate : IDelegate {
    fun presenterSubmitSuccess()
    fun isLinkNameExistChecked(isExist: Boolean)
}
