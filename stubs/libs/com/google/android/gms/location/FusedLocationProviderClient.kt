// Stand-in for play-services-location's FusedLocationProviderClient (the fused provider runs in the Play Services
// app). The device position is read from the JVM system properties "device.lat" and "device.lng" (degrees) at each
// delivery; with either unset or not a number, no position is known and nothing is delivered.
package com.google.android.gms.location

import android.location.Location
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient internal constructor() {

    /** The current device position, or null when none is known. */
    val lastLocation: Task<Location?>
        get() = Tasks.forResult(devicePosition())

    /**
     * Delivers the device position to the callback on the looper's thread at once, then every request interval,
     * until the callback is removed. While no position is known, those turns deliver nothing.
     */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void?> {
        removeLocationUpdates(callback)
        val handler = Handler(looper ?: Looper.myLooper() ?: Looper.getMainLooper())
        val turn = object : Runnable {
            override fun run() {
                devicePosition()?.let { callback.onLocationResult(LocationResult.create(listOf(it))) }
                if (updates[callback]?.second === this) handler.postDelayed(this, maxOf(request.interval, 1L))
            }
        }
        updates[callback] = handler to turn
        handler.post(turn)
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
        updates.remove(callback)?.let { (handler, turn) -> handler.removeCallbacks(turn) }
        return Tasks.forResult(null)
    }

    private companion object {
        val updates = HashMap<LocationCallback, Pair<Handler, Runnable>>()

        fun devicePosition(): Location? {
            val lat = System.getProperty("device.lat")?.toDoubleOrNull() ?: return null
            val lng = System.getProperty("device.lng")?.toDoubleOrNull() ?: return null
            return Location("fused").apply {
                latitude = lat
                longitude = lng
                accuracy = 5f
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            }
        }
    }
}
