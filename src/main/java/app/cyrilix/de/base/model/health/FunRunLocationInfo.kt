/*
 * Holds one location sample of a run track, mapped to JSON keys by Gson and made Parcelable so it
 * can be flattened into an Android Parcel. writeToParcel writes the thirteen properties in
 * constructor order and the Parcel constructor reads them back in that order, so both lists must
 * change together.
 */
package app.cyrilix.de.base.model.health

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class FunRunLocationInfo(
    @SerializedName("TrackId")
    var trackId: Int = 0,
    @SerializedName("LocationId")
    var locationId: Int = 0,
    @SerializedName("Speed")
    var speed: Double = 0.toDouble(),
    @SerializedName("SpeedAccuracy")
    var speedAccuracy: Double = 0.toDouble(),
    @SerializedName("VerticalAccuracy")
    var verticalAccuracy: Double = 0.toDouble(),
    @SerializedName("Altitude")
    var altitude: Double = 0.toDouble(),
    @SerializedName("Course")
    var course: Double = 0.0,
    @SerializedName("CourseAccuracy")
    var courseAccuracy: Double = 0.0,
    @SerializedName("HorizontalAccuracy")
    var horizontalAccuracy: Double = 0.toDouble(),
    @SerializedName("Floor")
    var floor: Int = 0,
    @SerializedName("Timestamp")
    var timestamp: Double = 0.toDouble(),
    @SerializedName("Latitude")
    var latitude: Double = 0.toDouble(),
    @SerializedName("Longitude")
    var longitude: Double = 0.toDouble()
) : Parcelable {
    /**
     * Reads in the exact order and types that writeToParcel wrote; reading floor as a double, or
     * swapping two lines, would shift every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeInt(trackId)
        parcel.writeInt(locationId)
        parcel.writeDouble(speed)
        parcel.writeDouble(speedAccuracy)
        parcel.writeDouble(verticalAccuracy)
        parcel.writeDouble(altitude)
        parcel.writeDouble(course)
        parcel.writeDouble(courseAccuracy)
        parcel.writeDouble(horizontalAccuracy)
        parcel.writeInt(floor)
        parcel.writeDouble(timestamp)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    /**
     * Returns 0 because nothing written holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android finds it as the static field it uses to rebuild
     * instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<FunRunLocationInfo> {
        override fun createFromParcel(parcel: Parcel): FunRunLocationInfo {
            return FunRunLocationInfo(parcel)
        }

        /**
         * Returns an array of nulls of the requested size for the caller to fill.
         */
        override fun newArray(size: Int): Array<FunRunLocationInfo?> {
            return arrayOfNulls(size)
        }
    }
}
