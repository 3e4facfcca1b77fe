/*
 * Presenter for editing a profile: saving profile fields, checking whether a link name is taken,
 * and uploading an image. The first two call Services.Authentication extensions and map the
 * callback the same way: a transport error shows the generic try-again message, success false goes
 * to handleError, and success passes data to the delegate. A successful edit stores the returned
 * data through Auth.updateUserInfo before telling the delegate. Image uploads go through
 * Services.FileServerHelper, and an UploadFileDelegate adds the caller's metadata to the returned
 * file data.
 */
package app.cyrilix.de.base.presenters

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.BA0017AC
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.SPLFileInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.UploadFileDelegate
import app.cyrilix.de.base.network.services.editProfileInfo
import app.cyrilix.de.base.network.services.isLinkNameExist
import app.cyrilix.de.base.network.services.uploadFile
import org.json.JSONObject

class BA0017VP(
    private val controller: BA0017AC,
    private val delegate: BA0017VPDelegate
) : BaseViewPresenter(delegate) {

    fun editProfile(
        firstName: String,
        lastName: String,
        linkName: String,
        userPhoneNumber: String,
        userEmailAddress: String,
        avatarFileName: String,
        year: String,
        month: String,
        day: String,
        gender: Int,
        homePage: String,
        aboutUser: String
    ) {
        // Arguments are reordered relative to this method's parameters. The date parts and gender
        // come before phone and email, and the avatar file name comes last. Keep this order in
        // step with editProfileInfo when changing either.
        Services.Authentication().editProfileInfo(
            firstName,
            lastName,
            linkName,
            year,
            month,
            day,
            gender,
            userPhoneNumber,
            userEmailAddress,
            homePage,
            aboutUser,
            avatarFileName
        ) { response, error ->
            if (error != null) {
                delegate.showMessage(
                    controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                    "",
                    MessageType.Error
                )
            } else if (response?.optBoolean("success")!!) {
                // The returned user data is stored before the delegate is notified, so the success
                // callback runs after Auth holds the edit.
                Auth.updateUserInfo(response.optJSONObject("data"))
                delegate.presenterEditProfileSuccess()
            } else {
                handleError(response)
            }
        }
    }

    fun isLinkNameExist(linkName: String) {
        Services.Authentication().isLinkNameExist(linkName) { response, error ->
            delegate.hideLoading()
            // Loading is already hidden for every outcome before this branching.
            if (error != null) {
                delegate.showMessage(
                    controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                    "",
                    MessageType.Error
                )
            } else if (response?.optBoolean("success")!!) {
                // getJSONObject requires a data object here. optBoolean yields false when the
                // Exist key is missing, so that case reports the name as not existing.
                val data = response.getJSONObject("data")
                delegate.isLinkNameExistChecked(data.optBoolean("Exist"))
            } else {
                handleError(response)
            }
        }
    }

    fun uploadImage(imageFile: SPLFileInfo, metaData: String) {
        val uploadDelegate = object : UploadFileDelegate {
            override fun onSuccess(fileName: String, fileData: JSONObject) {
                delegate.hideLoading()
                // Adds the caller's string to the server's file data object under "meta". For
                // example, metaData "avatar" gives fileData a "meta": "avatar" entry before the
                // delegate receives it.
                fileData.put("meta", metaData)
                delegate.uploadImageSuccess(fileName, fileData)
            }

            override fun onError(errorMsg: String) {
                delegate.showMessage(errorMsg, "", MessageType.Error)
                delegate.hideLoading()
            }
        }
        // The upload's outcome arrives only through uploadDelegate; this method returns at once.
        Services.FileServerHelper().uploadFile(imageFile, uploadDelegate)
    }
}
