// Stand-in for PictureSelector's LocalMedia: one picked image or video.
package com.luck.picture.lib.entity

class LocalMedia {
    var path: String = ""
    var cutPath: String = ""
    var compressPath: String = ""
    var androidQToPath: String = ""
    /** A video's first frame, saved as a JPEG file. */
    var coverPath: String = ""
    var mimeType: String = ""
    var isCut = false
    var isCompressed = false
    var width = 0
    var height = 0
    /** Rotation in degrees. */
    var orientation = 0
}
