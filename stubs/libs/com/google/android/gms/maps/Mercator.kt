// Part of the Google Maps stand-in (play-services-maps): the Web Mercator projection used to draw and move the map.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh

/** World coordinates in [0, 1] for both axes; x grows east, y grows south. */
internal object Mercator {
    fun x(p: LatLng) = (p.longitude + 180.0) / 360.0

    fun y(p: LatLng): Double {
        val s = sin(p.latitude * PI / 180.0).coerceIn(-0.9999, 0.9999)
        return 0.5 - ln((1 + s) / (1 - s)) / (4 * PI)
    }

    fun latLng(x: Double, y: Double) = LatLng(atan(sinh(PI * (1 - 2 * y))) * 180.0 / PI, x * 360.0 - 180.0)

    /** Size of the whole world in pixels at a zoom level (256 dp tiles). */
    fun worldSize(zoom: Float, density: Float) = 256.0 * density * 2.0.pow(zoom.toDouble())
}
