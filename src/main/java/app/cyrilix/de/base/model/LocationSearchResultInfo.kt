package app.cyrilix.de.base.model

/**
 * MapZoom is a Byte, so zoom values must fit in -128 to 127.
 */
data class LocationSearchResultInfo(val FullName: String, val Latitude: Float, val Longitude: Float,
                                    val MapZoom: Byte, val PlaceId: Int)
