/*
 * Callback through which a presenter reports whether a unique name exists.
 */
package app.cyrilix.de.onstreet.team

import app.cyrilix.de.base.activity.IDelegate

interface OS0013VPDelegate: IDelegate {
    fun isUniqueNameExistChecked(isExist: Boolean)
}
