/*
 * Adds one callback the presenter fires when feedback is accepted.
 */
package app.cyrilix.de.cyrilix

import app.cyrilix.de.base.activity.IDelegate

interface SP0046VPDelegate : IDelegate {
    fun feedbackSuccess()
}
