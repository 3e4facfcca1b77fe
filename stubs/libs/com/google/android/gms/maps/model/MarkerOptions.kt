// Stand-in for play-services-maps' MarkerOptions.
package com.google.android.gms.maps.model

/** What a new marker looks like and where it stands. */
class MarkerOptions {
    var position: LatLng = LatLng(0.0, 0.0)
        private set
    var icon: BitmapDescriptor? = null
        private set
    var rotation: Float = 0f
        private set

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }
    fun icon(descriptor: BitmapDescriptor?): MarkerOptions = apply { icon = descriptor }
    fun rotation(degrees: Float): MarkerOptions = apply { rotation = degrees }
}
