/*
 * Delegate contract for SP0022VP, declaring nothing beyond what IDelegate already requires.
 */
package app.cyrilix.de.cyrilix.sp0022

import app.cyrilix.de.base.activity.IDelegate

interface SP0022VPDelegate : IDelegate {

}
