// Stand-in for play-services-maps' CameraPosition.
package com.google.android.gms.maps.model

/** Where the map camera looks: its centre and zoom level. */
class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float) {
    override fun toString() = "CameraPosition{target=$target, zoom=$zoom}"
}
