/*
 * Adds the callback that the feedback presenter calls once the feedback is accepted.
 */
package app.cyrilix.de.cyrilix

import app.cyrilix.de.base.activity.IDelegate

interface SP0042VPDelegate : IDelegate {
    abstract fun feedbackSuccess()
}
