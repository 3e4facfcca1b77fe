/*
 * Success callbacks that AU0007VP fires for registration and profile loading.
 */
package app.cyrilix.de.authentication

import app.cyrilix.de.base.activity.IDelegate

interface AU0007VPDelegate : IDelegate{
    fun presenterRegistrationSuccess()
    fun presenterGetProfileDataSuccess()
}
