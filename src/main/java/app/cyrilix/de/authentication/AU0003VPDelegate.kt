/*
 * Callbacks the activation-code presenter uses to report success to its screen.
 */
package app.cyrilix.de.authentication

import app.cyrilix.de.base.activity.IDelegate

interface AU0003VPDelegate : IDelegate {
    fun presenterSubmitSuccess(registerWizardStep: Int)
    fun presenterRequestCodeResentSuccess()
}
