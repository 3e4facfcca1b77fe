/*
 * Carries search parameters as a Gson-mapped, Serializable value: a coordinate pair, free text, a
 * target id and type, and an optional sports string.
 */
package app.cyrilix.de.base.model.onstreet

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class OSSearchInfo(
        @SerializedName("Lat")
        val lat: Double,
        @SerializedName("Lon")
        val lon: Double,
        @SerializedName("SearchText")
        val searchText: String,
        @SerializedName("TargetId")
        val targetId: Int,
        @SerializedName("TargetType")
        val targetType: Int,
        @SerializedName("Sports")
        val sports: String?
) : Serializable
