// Stand-in for play-services-maps' CameraUpdate and CameraUpdateFactory.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlin.math.log2
import kotlin.math.min

/** A camera move: gives the new camera position from the screen density. */
class CameraUpdate internal constructor(private val move: (density: Float) -> CameraPosition) {
    fun newPosition(density: Float): CameraPosition = move(density)
}

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { CameraPosition(latLng, zoom) }

    /** Centres the bounds and picks the largest zoom at which they fit in width x height less padding. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, width: Int, height: Int, padding: Int) = CameraUpdate { density ->
        val x1 = Mercator.x(bounds.southwest)
        val x2 = Mercator.x(bounds.northeast)
        val y1 = Mercator.y(bounds.northeast)
        val y2 = Mercator.y(bounds.southwest)
        val unit = Mercator.worldSize(0f, density)
        val fit = min((width - 2.0 * padding) / ((x2 - x1) * unit), (height - 2.0 * padding) / ((y2 - y1) * unit))
        val zoom = if (fit.isNaN()) MAX_ZOOM else log2(fit).toFloat().coerceIn(MIN_ZOOM, MAX_ZOOM)
        CameraPosition(Mercator.latLng((x1 + x2) / 2, (y1 + y2) / 2), zoom)
    }

    internal const val MIN_ZOOM = 2f
    internal const val MAX_ZOOM = 21f
}
