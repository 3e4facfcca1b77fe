/*
 * Uploads a file in two requests and deletes one with a single request, reporting every outcome to
 * an UploadFileDelegate. uploadFile sends the file with UploadFile. When that succeeds, it builds
 * a params object from the returned filename, an extension taken from the local path, and the
 * image size adjusted for orientation. saveFile then sends those params with SaveFile under
 * "FileServer"/"SF". deleteFile uses the same SaveFile call with "DF". Failures reach onError with
 * either the throwable's localized message or the server's "errorMessage".
 */
package app.cyrilix.de.base.network.services

import android.webkit.MimeTypeMap
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.model.SPLFileInfo
import app.cyrilix.de.base.network.Server
import org.json.JSONObject

fun Services.FileServerHelper.uploadFile(file: SPLFileInfo, uploadDelegate: UploadFileDelegate) {
    val server = Server()
    server.UploadFile(file, null){ res, err ->
        if (err != null) {
            err.localizedMessage?.let { uploadDelegate.onError(it) }
        } else {
            // optBoolean gives false when "success" is absent, so such a response takes the
            // failure branch.
            val success = res!!.optBoolean("success")
            if (success) {
                //Result
                val data = res.getJSONObject("data")
                val filename = data.getString("filename")
                //Ext
                val ext = MimeTypeMap.getFileExtensionFromUrl(file.file.toString())
                // This shadows the response; the new object becomes the params for saveFile.
                val res = JSONObject()
                res.put("filename", filename)
                res.put("ext", ext)

                //save image size, swapped when the image is rotated sideways
                if (file.width > 0) {
                    // Orientation 0 or 180 keeps the size as stored; any other value swaps it. For
                    // example, 90 with width 4000 and height 3000 sends width 3000 and height
                    // 4000.
                    val flag =
                        file.orientation == 0 || file.orientation == 180
                    res.put("width", if (flag) file.width else file.height)
                    res.put("height", if (flag) file.height else file.width)
                }
                // onSuccess for an upload is only called from saveFile, after this second request
                // succeeds.
                saveFile(res, uploadDelegate)
            } else {
                val msg = res.getString("errorMessage")
                uploadDelegate.onError(msg)
            }
        }
    }
}

private fun saveFile(params: JSONObject, uploadFileDelegate: UploadFileDelegate) {
    val server = Server()
    server.SaveFile(Auth.authToken, "FileServer", "SF", params) { res,err ->
        if (err != null) {
            val errorMsg = err.localizedMessage
            uploadFileDelegate.onError(errorMsg)
        } else {
            val success = res!!.optBoolean("success")
            if (success) {
                // Example: Filename "abc" and Extension "jpg" give "abc.jpg".
                val filename = res.getJSONObject("data").getString("Filename")
                val ext = res.getJSONObject("data").getString("Extension")
                val info = res.getJSONObject("data")
                uploadFileDelegate.onSuccess("$filename.$ext", info)
            } else {
                val msg = res.getString("errorMessage")
                uploadFileDelegate.onError(msg)
            }
        }
    }
}

fun Services.FileServerHelper.deleteFile(filename: String, deleteFileDelegate: UploadFileDelegate) {
    val args = JSONObject()
    args.put("filename", filename)
    val server = Server()
    server.SaveFile(Auth.authToken, "FileServer", "DF", args) { res,err ->
        if (err != null) {
            val errorMsg = err.localizedMessage
            deleteFileDelegate.onError(errorMsg)
        } else {
            val success = res!!.optBoolean("success")
            if (success) {
                // The response data is not read: the requested name is echoed back with an empty
                // object.
                deleteFileDelegate.onSuccess(filename, JSONObject())
            } else {
                val msg = res.getString("errorMessage")
                deleteFileDelegate.onError(msg)
            }
        }
    }
}
