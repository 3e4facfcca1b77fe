package app.cyrilix.de.base.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Build

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.location.LocationManagerCompat

import app.cyrilix.de.R

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import pub.devrel.easypermissions.EasyPermissions

import java.util.Locale

/**
 * Location permissions and settings for fun-run tracking, and the helpers that show a track:
 * stopwatch text, markers and path length. Denied requests come back to the activity's
 * EasyPermissions callbacks (BA0018AC), which tell requestFullPermissions (code 110) from
 * requestPermissions by the request code.
 */
object TrackingUtility {

    const val REQUEST_CODE_LOCATION_PERMISSION = 100
    const val REQUEST_CODE_FULL_LOCATION_PERMISSION = 110

    private val locationPermissions =
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Foreground location plus, from Android 10 on, background location. */
    private val fullLocationPermissions =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            locationPermissions + Manifest.permission.ACCESS_BACKGROUND_LOCATION
        else locationPermissions

    fun hasLocationPermissions(context: Context) =
        EasyPermissions.hasPermissions(context, *locationPermissions)

    fun hasLocationFullPermissions(context: Context) =
        EasyPermissions.hasPermissions(context, *fullLocationPermissions)

    fun requestPermissions(activity: Activity) = EasyPermissions.requestPermissions(
        activity,
        activity.getString(R.string.TrackingLocationPermissionRationale),
        REQUEST_CODE_LOCATION_PERMISSION,
        *locationPermissions
    )

    fun requestFullPermissions(activity: Activity) = EasyPermissions.requestPermissions(
        activity,
        activity.getString(R.string.TrackingLocationPermissionRationale),
        REQUEST_CODE_FULL_LOCATION_PERMISSION,
        *(when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> fullLocationPermissions
            !hasLocationPermissions(activity) -> locationPermissions
            else -> arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        })
    )

    fun isLocationEnabled(context: Context) =
        LocationManagerCompat.isLocationEnabled(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    /**
     * "HH:MM:SS", plus ":cc" hundredths when includeMillis is set; 3723450 ms gives "01:02:03:45".
     */
    fun getFormattedStopWatchTime(ms: Long, includeMillis: Boolean = false): String {
        val time = String.format(Locale.US, "%02d:%02d:%02d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60)
        return if (includeMillis) String.format(Locale.US, "%s:%02d", time, ms % 1000 / 10) else time
    }

    /** Adds a marker at position whose icon is the drawable tinted with the colour. */
    fun createMarker(context: Context, position: LatLng, @DrawableRes drawableId: Int, @ColorRes colorId: Int, map: GoogleMap): Marker? {
        val drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId)!!.mutate())
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorId))
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        return map.addMarker(MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromBitmap(bitmap)))
    }

    /** Length of the path through the points, in metres. */
    fun calculatePolylineLength(polyline: MutableList<Location>): Float {
        var distance = 0f
        for (i in 0 until polyline.size - 1) {
            distance += polyline[i].distanceTo(polyline[i + 1])
        }
        return distance
    }
}
