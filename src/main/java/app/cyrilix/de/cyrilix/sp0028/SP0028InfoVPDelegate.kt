/*
 * Callback contract for the info presenter, adding nothing to IDelegate.
 */
package app.cyrilix.de.cyrilix.sp0028

import app.cyrilix.de.base.activity.IDelegate

interface SP0028InfoVPDelegate: IDelegate
