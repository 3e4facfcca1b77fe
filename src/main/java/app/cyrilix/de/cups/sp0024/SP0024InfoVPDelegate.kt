/*
 * Delegate type for the info presenter, adding no methods to IDelegate.
 */
package app.cyrilix.de.cups.sp0024

import app.cyrilix.de.base.activity.IDelegate

interface SP0024InfoVPDelegate : IDelegate
