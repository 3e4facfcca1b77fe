/*
 * Receives an upload's outcome: file name with JSON data, or an error message.
 */
package app.cyrilix.de.base.network.services

import org.json.JSONObject

interface UploadFileDelegate {
    fun onSuccess(fileName: String, fileData: JSONObject)

    fun onError(errorMsg: String)
}
