// Stand-in for play-services-maps' Marker.
package com.google.android.gms.maps.model

/** A marker on the map; moving or turning it redraws the map. */
class Marker internal constructor(options: MarkerOptions, private val changed: Runnable) {
    val icon: BitmapDescriptor? = options.icon
    var position: LatLng = options.position
        set(value) { field = value; changed.run() }
    var rotation: Float = options.rotation
        set(value) { field = value; changed.run() }
}
