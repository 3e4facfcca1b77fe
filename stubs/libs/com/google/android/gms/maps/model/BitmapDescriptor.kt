// Stand-in for play-services-maps' BitmapDescriptor and BitmapDescriptorFactory (marker icons).
package com.google.android.gms.maps.model

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** A marker icon. */
class BitmapDescriptor internal constructor(internal val bitmap: Bitmap)

object BitmapDescriptorFactory {
    @JvmStatic fun fromBitmap(image: Bitmap): BitmapDescriptor = BitmapDescriptor(image)

    /**
     * The library's fromResource takes only the resource id.
     */
    @JvmStatic fun fromResource(resources: Resources, resourceId: Int): BitmapDescriptor =
        BitmapDescriptor(BitmapFactory.decodeResource(resources, resourceId))
}
