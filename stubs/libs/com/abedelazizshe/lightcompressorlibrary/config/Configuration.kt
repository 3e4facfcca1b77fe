// Stand-in for LightCompressor's Configuration (the copy made by the stand-in uses none of it).
package com.abedelazizshe.lightcompressorlibrary.config

import com.abedelazizshe.lightcompressorlibrary.VideoQuality

class Configuration(
    val quality: VideoQuality,
    val frameRate: Int?,
    val isMinBitRateEnabled: Boolean,
    val videoBitrate: Int?
)
