/*
 * Callbacks that SP0015VP uses to report a finished post, a finished image upload and a finished
 * video-plus-thumbnail upload.
 */
package app.cyrilix.de.cyrilix

import app.cyrilix.de.base.activity.IDelegate
import org.json.JSONObject

interface SP0015VPDelegate : IDelegate {
    fun addPostSuccess()
    fun uploadImageSuccess(fileName: String, fileData: JSONObject)
    fun uploadVideoSuccess(fileName: String, videoFileData: JSONObject, thumbnailFileName: String, thumbnailFileData: JSONObject)
}
