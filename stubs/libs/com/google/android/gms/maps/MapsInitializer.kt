// Stand-in for play-services-maps' MapsInitializer: the stand-in map needs no renderer to load.
package com.google.android.gms.maps

import android.content.Context
import com.google.android.gms.common.ConnectionResult

object MapsInitializer {
    @JvmStatic
    fun initialize(context: Context): Int = ConnectionResult.SUCCESS
}
