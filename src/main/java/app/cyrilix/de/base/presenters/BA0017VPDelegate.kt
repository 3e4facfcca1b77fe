package app.cyrilix.de.base.presenters

import app.cyrilix.de.base.activity.IDelegate
import org.json.JSONObject

/**
 * Callbacks from BA0017VP for profile save, link-name check and image upload.
 */
interface BA0017VPDelegate : IDelegate {
    fun presenterEditProfileSuccess()

    fun isLinkNameExistChecked(isExist: Boolean)

    fun uploadImageSuccess(fileName: String, fileData: JSONObject)
}
