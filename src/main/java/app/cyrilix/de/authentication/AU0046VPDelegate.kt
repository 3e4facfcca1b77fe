/*
 * Success callbacks the presenter fires, added to the base IDelegate ones.
 */
package app.cyrilix.de.authentication

import app.cyrilix.de.base.activity.IDelegate

interface AU0046VPDelegate : IDelegate {

    fun sendVcSuccess()

    fun deactivateAccountSuccess()

    fun deleteAccountSuccess()

}
