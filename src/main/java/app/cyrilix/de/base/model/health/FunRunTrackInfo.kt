/*
 * Describes one recorded run track with its timing, distance, speed and calorie totals, mapped to
 * JSON keys by Gson. toJsonForAdd builds the request body for creating a track by hand and leaves
 * out TrackId and SocialActivityId.
 */
package app.cyrilix.de.base.model.health

import com.google.gson.annotations.SerializedName

import org.json.JSONObject

import java.io.Serializable

class FunRunTrackInfo : Serializable{
    @SerializedName("TrackId")
    var trackId: Int = 0
    @SerializedName("TrackEventId")
    var trackEventId: Int = 0
    @SerializedName("TrackTypeId")
    var trackTypeId: Short = 0
    @SerializedName("PersonId")
    var personId: Int = 0
    @SerializedName("Seconds")
    var seconds: Int = 0
    @SerializedName("LocationsCount")
    var locationsCount: Int = 0
    @SerializedName("StartOn")
    var startOn: Double = 0.toDouble()
    @SerializedName("EndOn")
    var endOn: Double = 0.toDouble()
    @SerializedName("Distance")
    var distance: Double = 0.toDouble()
    @SerializedName("Title")
    var title: String = ""
    @SerializedName("Pace")
    var pace: Double = 0.toDouble()
    @SerializedName("MinSpeed")
    var minSpeed: Double = 0.toDouble()
    @SerializedName("MaxSpeed")
    var maxSpeed: Double = 0.toDouble()
    /**
     * The JvmName annotations expose the Java accessors as getIsPrivate and setIsPrivate instead
     * of Kotlin's default isPrivate and setPrivate for an is-prefixed property.
     */
    @SerializedName("IsPrivate")
    @get:JvmName("getIsPrivate")
    @set:JvmName("setIsPrivate")
    var isPrivate: Boolean = false
    @SerializedName("BurnCalorie")
    var burnCalorie: Int = 0
    @SerializedName("Weight")
    var weight: Double = 0.toDouble()
    @SerializedName("SocialActivityId")
    var socialActivityId: String = ""

    fun toJsonForAdd() : String {
        val sb = StringBuilder()
        sb.append("{")
        // Keys must match the @SerializedName values by hand, since Gson is not used here.
        sb.append("\"TrackEventId\": ").append(trackEventId)
        sb.append(",\"TrackTypeId\": ").append(trackTypeId)
        sb.append(",\"PersonId\": ").append(personId)
        sb.append(",\"Seconds\": ").append(seconds)
        sb.append(",\"LocationsCount\": ").append(locationsCount)
        // The title is free text, so it is quoted and escaped
        sb.append(",\"Title\": ").append(JSONObject.quote(title))
        // StartOn and EndOn are Doubles written inside quotes using Double's own text form, so
        // 1.5E9 becomes "1.5E9".
        sb.append(",\"StartOn\": \"").append(startOn).append("\"")
        sb.append(",\"EndOn\": \"").append(endOn).append("\"")
        sb.append(",\"Distance\": ").append(distance)
        sb.append(",\"Pace\": ").append(pace)
        sb.append(",\"MinSpeed\": ").append(minSpeed)
        sb.append(",\"MaxSpeed\": ").append(maxSpeed)
        // Booleans are appended as bare true or false literals.
        sb.append(",\"IsPrivate\": ").append(isPrivate)
        sb.append(",\"BurnCalorie\": ").append(burnCalorie)
        sb.append(",\"Weight\": ").append(weight)
        sb.append("}")

        return sb.toString()
    }
}
