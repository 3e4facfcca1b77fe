/*
 * Presenter for one cup screen that calls the OnStreet and file-server services and reports each
 * outcome through OS0006VPDelegate. getCup, follow and unfollow each make one request. Their
 * callbacks hide loading first, then show a generic error on a throwable, pass the result on when
 * "success" is true, or else hand the JSON to handleError from BaseViewPresenter. Changing the
 * logo is a chain: uploadImage sends the file, its success calls updateCupLogo with the stored
 * name, and that call on success deletes the previous file.
 */
package app.cyrilix.de.onstreet.os0006

import android.content.Context
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.SPLFileInfo
import app.cyrilix.de.base.model.onstreet.OSCupInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.UploadFileDelegate
import app.cyrilix.de.base.network.services.deleteFile
import app.cyrilix.de.base.network.services.follow
import app.cyrilix.de.base.network.services.getCup
import app.cyrilix.de.base.network.services.unfollow
import app.cyrilix.de.base.network.services.updateCupLogo
import app.cyrilix.de.base.network.services.uploadFile
import app.cyrilix.de.base.presenters.BaseViewPresenter
import app.cyrilix.de.base.utils.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 * Cup Offices View Presenter
 */
class OS0006VP(private val context: Context, private val delegate: OS0006VPDelegate) : BaseViewPresenter(delegate) {

    /**
     * Get Cup Info
     */
    fun getCup(cupId: Int) {
        Services.OnStreet().getCup(cupId) { response: JSONObject?, throwable: Throwable? ->
            // hide loading view anyway
            delegate.hideLoading()

            // check response
            if (throwable != null) {
                val errMsg = context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN)
                delegate.showMessage(errMsg, "", MessageType.Error)
                return@getCup
            }

            // A null throwable is taken to mean a response is present. A missing "success" key
            // reads as false, which passes the response to handleError.
            val success = response!!.optBoolean("success")
            if (success) {
                try {
                    // Gson needs the TypeToken to get the target type; the "data" object is turned
                    // back into a string and parsed into OSCupInfo.
                    val responseType = object : TypeToken<OSCupInfo>() {
                    }.type
                    val cup = Gson().fromJson<OSCupInfo>(response.getJSONObject("data").toString(), responseType)
                    delegate.getCupSuccess(cup)
                } catch (e: Exception) {
                    // A missing "data" key or a parse failure ends here and is only logged, so the
                    // delegate gets neither getCupSuccess nor an error message.
                    Log.instance().e("${e.printStackTrace()}", "getCup")
                }

            } else {
                handleError(response)
            }
        }
    }

    /**
     * Follow cup
     */
    fun follow(targetId: Int, targetType: Int) {
        // The service takes targetType before targetId, the reverse of this method's parameter
        // order.
        Services.OnStreet().follow(targetType, targetId) { response: JSONObject?, throwable: Throwable? ->

            // hide loading view anyway
            delegate.hideLoading()

            // check response
            if (throwable != null) {
                val errMsg = context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN)
                delegate.showMessage(errMsg, "", MessageType.Error)
                delegate.hideLoading()
                return@follow
            }

            val success = response!!.optBoolean("success")
            if (success) {
                // true tells the delegate the cup is now followed; unfollow reports false through
                // the same callback.
                delegate.followResult(true)
                delegate.hideLoading()
            } else {
                handleError(response)
            }

        }
    }

    /**
     * Unfollow cup
     */
    fun unfollow(targetId: Int, targetType: Int) {
        Services.OnStreet().unfollow(targetType, targetId) { response: JSONObject?, throwable: Throwable? ->

            // hide loading view anyway
            delegate.hideLoading()

            // check response
            if (throwable != null) {
                val errMsg = context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN)
                delegate.showMessage(errMsg, "", MessageType.Error)
                delegate.hideLoading()
                return@unfollow
            }

            val success = response!!.optBoolean("success")
            if (success) {
                delegate.followResult(false)
                delegate.hideLoading()
            } else {
                handleError(response)
            }
        }
    }
    

    /**
     * Upload Avatar Image of Cup
     */
    fun uploadImage(cupId: Int, imageFile: SPLFileInfo, metaData: String) {
        Services.FileServerHelper()
                .uploadFile(imageFile, object : UploadFileDelegate {
                    // fileName is the name the file server reports for the stored upload, and that
                    // name, not the local file, becomes the cup logo.
                    override fun onSuccess(fileName: String, fileData: JSONObject) {
                        updateCupLogo(cupId, fileName)
                    }

                    // An upload failure shows the server's message and stops the chain, so
                    // updateCupLogo is not reached.
                    override fun onError(errorMsg: String) {
                        delegate.showMessage(errorMsg, "", MessageType.Error)
                        delegate.hideLoading()
                    }
                })
    }

    /**
     * Send Uploaded Image File Name to server
     */
    fun updateCupLogo(cupId: Int, filename: String) {


        Services.OnStreet().updateCupLogo(cupId, filename) { response, throwable ->

            delegate.hideLoading()

            // A null response or a throwable shows a generic error message.
            if (response != null && throwable == null) {
                // The get methods used here need the "success" key, and on failure the
                // "errorMessage" and "errorTitle" keys, to be present in the response.
                if (response.getBoolean("success")) {

                    // The old name is read before avatarUpload reports the new one, so it is the
                    // name the delegate held before this update.
                    val oldFile = delegate.getAvatarOldFilename()
                    delegate.avatarUpload(true, filename)

                    //delete old image
                    if (oldFile.length > 4) {
                        // Names of four characters or fewer are skipped, so an empty name deletes
                        // nothing; "a.png" (5 characters), for example, would be deleted.
                        deleteFile(oldFile);
                    }
                } else {
                    val errMsg = response.getString("errorMessage")
                    val title = response.getString("errorTitle")
                    delegate.showMessage(errMsg, title, MessageType.Error)
                }
            } else {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            }
        }
    }


    /**
     * Delete Old Image
     */
    private fun deleteFile(filename: String) {

        // Deletion runs after the new logo has already been reported; both outcomes are only
        // logged, and the user sees nothing either way.
        Services.FileServerHelper().deleteFile(filename, object : UploadFileDelegate {
            override fun onSuccess(fileName: String, fileData: JSONObject) {

                Log.instance().i("Old File Deleted! $filename", "deleteOldFile")

            }
            override fun onError(errorMsg: String) {

                Log.instance().i("Old File Delete Error: $errorMsg", "deleteOldFile")
            }
        })
    }
}
