/*
 * Callback through which an implementer is handed a new Location.
 */
package app.cyrilix.de.base.utils.helpers

import android.location.Location

interface IMyLocationListener {
    fun onMyLocationChanged(newLocation: Location)
}
