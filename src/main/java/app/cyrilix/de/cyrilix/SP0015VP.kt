/*
 * Presenter that publishes a social post through Services.SocialPost and uploads media through
 * Services.FileServerHelper, reporting each outcome to SP0015VPDelegate. A video upload runs in
 * two steps: the thumbnail is uploaded first, and only its success starts the video upload. The
 * delegate hears of a video only once, after both files are stored. An image upload adds the
 * caller's meta string to the returned file JSON. Post and video failures share errorOccurred,
 * while image failures show the upload helper's own message.
 */
package app.cyrilix.de.cyrilix

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.EnumServiceType
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.SPLFileInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.UploadFileDelegate
import app.cyrilix.de.base.network.services.addPost
import app.cyrilix.de.base.network.services.uploadFile
import app.cyrilix.de.base.presenters.BaseViewPresenter
import org.json.JSONObject

class SP0015VP(private val controller: SP0015AC, private val delegate: SP0015VPDelegate) : BaseViewPresenter(delegate) {

    /**
     * The parameter order here differs from the service call below, which takes permission after
     * placeId; lat and lon default to 0.0 when no location is given.
     */
    fun addPost(
        postText: String,
        thumbnailFileName: String,
        thumbnailFileData: JSONObject,
        permission: Int,
        fileName: String,
        disableComments: Boolean,
        fileData: JSONObject,
        lat: Double = 0.0,
        lon: Double = 0.0,
        placeId: Int,
        serviceType: EnumServiceType,
        serviceId: Any,
        scheduleOn: String
    ) {
        Services.SocialPost().addPost(
            postText,
            thumbnailFileName,
            thumbnailFileData,
            fileName,
            disableComments,
            fileData,
            lat,
            lon,
            placeId,
            permission,
            serviceType,
            serviceId,
            scheduleOn
        )
        { result, error ->
            if (error != null) {
                // Returning early keeps the failed call from reading a result that may be absent.
                errorOccurred()
                return@addPost
            }
            // optBoolean gives false when "success" is missing, so such a reply goes to the
            // inherited handleError rather than the success path.
            if (result?.optBoolean("success")!!) {
                delegate.hideLoading()
                delegate.addPostSuccess()
            } else
                handleError(result)
        }
    }

    /**
     * Because the video upload starts only inside the thumbnail's onSuccess, a failed thumbnail
     * means the video file is never sent.
     */
    fun uploadVideo(thumbnail: SPLFileInfo, videoFile: SPLFileInfo) {
        Services.FileServerHelper().uploadFile(thumbnail, object : UploadFileDelegate {
            override fun onSuccess(fileName: String, fileData: JSONObject) {
                // The thumbnail's stored name and data are carried forward so the final delegate
                // call can report both files together.
                uploadVideoFile(videoFile, fileName, fileData)
            }

            override fun onError(errorMsg: String) {
                errorOccurred()
            }
        })
    }

    fun uploadImage(imageFile: SPLFileInfo, metaData: String) {
        Services.FileServerHelper().uploadFile(imageFile, object : UploadFileDelegate {
            override fun onSuccess(fileName: String, fileData: JSONObject) {
                delegate.hideLoading()
                // This mutates the JSONObject returned by the upload helper, adding a "meta" key
                // before the delegate receives it.
                fileData.put("meta", metaData)
                delegate.uploadImageSuccess(fileName, fileData)
            }

            override fun onError(errorMsg: String) {
                // Unlike the other paths, this shows the error text from the upload helper instead
                // of the generic string.
                delegate.showMessage(errorMsg, "", MessageType.Error)
                delegate.hideLoading()
            }
        })
    }

    /**
     * Shared failure path for addPost and both video steps; it hides loading first, then shows the
     * generic message resolved through controller.
     */
    private fun errorOccurred() {
        delegate.hideLoading()
        delegate.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
    }

    /**
     * Second step of the video chain; if it fails, errorOccurred runs even though the thumbnail
     * has already been uploaded.
     */
    private fun uploadVideoFile(videoFile: SPLFileInfo, thumbnailFileName: String, thumbnailFileData: JSONObject) {
        Services.FileServerHelper().uploadFile(videoFile, object : UploadFileDelegate {
            override fun onSuccess(fileName: String, fileData: JSONObject) {
                delegate.hideLoading()
                delegate.uploadVideoSuccess(fileName, fileData, thumbnailFileName, thumbnailFileData)
            }

            override fun onError(errorMsg: String) {
                errorOccurred()
            }
        })
    }
}
