// Stand-in for play-services-location's LocationServices (entry point to the fused provider and settings client).
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    @JvmStatic fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient()

    @JvmStatic fun getSettingsClient(context: Context) = SettingsClient(context.applicationContext)
}
