package app.cyrilix.de.base.model

import com.google.gson.annotations.SerializedName

/**
 * mapZoom is a Byte, so zoom values must fit in -128 to 127.
 */
data class LocationSearchResultInfo(@SerializedName("FullName") val fullName: String, @SerializedName("Latitude") val latitude: Float, @SerializedName("Longitude") val longitude: Float,
                                    @SerializedName("MapZoom") val mapZoom: Byte, @SerializedName("PlaceId") val placeId: Int)
