// Stand-in for play-services-location's LocationCallback and LocationResult.
package com.google.android.gms.location

import android.location.Location

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) {}
}

/** The fixes of one delivery, oldest first. */
class LocationResult private constructor(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()

    companion object {
        @JvmStatic fun create(locations: List<Location>) = LocationResult(locations)
    }
}
