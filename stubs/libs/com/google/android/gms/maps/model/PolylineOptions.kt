// Stand-in for play-services-maps' PolylineOptions and Polyline.
package com.google.android.gms.maps.model

import android.graphics.Color

/** The points, colour and width of a line to draw. */
class PolylineOptions {
    val points = ArrayList<LatLng>()
    var color: Int = Color.BLACK
        private set
    var width: Float = 10f
        private set

    fun add(point: LatLng): PolylineOptions = apply { points.add(point) }
    fun addAll(points: Iterable<LatLng>): PolylineOptions = apply { this.points.addAll(points) }
    fun color(color: Int): PolylineOptions = apply { this.color = color }
    fun width(width: Float): PolylineOptions = apply { this.width = width }
}

/** A line drawn on the map. */
class Polyline internal constructor(options: PolylineOptions) {
    val points: List<LatLng> = ArrayList(options.points)
    val color = options.color
    val width = options.width
}
