/*
 * Receives the outcome of a PermissionHelper request: granted or denied.
 */
package app.cyrilix.de.base.utils.helpers

public interface PermissionRequestCallback {
    fun onGrant()
    fun onDenied()
}
