/*
 * Drives a team screen's network actions: loading team info, following or unfollowing, and
 * replacing the team logo, with each result passed to an OS0007VPDelegate. A logo change runs in
 * order. uploadImage sends the file to the file server, and its success calls updateTeamLogo with
 * the stored file name. Once the server accepts that, the previous logo file is deleted in the
 * background.
 */
package app.cyrilix.de.onstreet

import android.content.Context
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.SPLFileInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.deleteFile
import app.cyrilix.de.base.network.services.follow
import app.cyrilix.de.base.network.services.loadTeamInfo
import app.cyrilix.de.base.network.services.unfollow
import app.cyrilix.de.base.network.services.updateTeamLogo
import app.cyrilix.de.base.network.services.uploadFile
import app.cyrilix.de.base.network.services.UploadFileDelegate
import app.cyrilix.de.base.presenters.BaseViewPresenter
import app.cyrilix.de.base.utils.Log
import org.json.JSONObject

class OS0007VP(private val context: Context, private val delegate: OS0007VPDelegate) : BaseViewPresenter(delegate) {

    fun getTeam(teamId: Int) {
        // The callback receives only the team, so there is no error branch here; loading is hidden
        // before the team is handed on.
        Services.OnStreet().loadTeamInfo(teamId) { team ->
            delegate.hideLoading()
            delegate.getTeamSuccess(team)
        }
    }

    fun follow(targetId: Int, targetType: Int) {
        // The service takes the target type before the id, so the arguments go in the reverse
        // order of this method's parameters.
        Services.OnStreet().follow(
                targetType,
                targetId) { response, throwable ->
            delegate.hideLoading()
            if (throwable != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
                return@follow
            }

            if (response?.optBoolean("success")!!)
            {
                delegate.followResult(true)
                delegate.hideLoading()

            } else {
                handleError(response)
            }
        }

    }

    fun unfollow(targetId: Int, targetType: Int) {
        // Same flow as follow, reporting false to followResult on success.
        Services.OnStreet().unfollow(
                targetType,
                targetId) { response, throwable ->
            delegate.hideLoading()
            if (throwable != null) {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
                return@unfollow
            }

            if (response?.optBoolean("success")!!)
            {
                delegate.followResult(false)
                delegate.hideLoading()

            } else {
                handleError(response)
            }
        }

    }

    fun uploadImage(teamId: Int, imageFile: SPLFileInfo, metaData: String) {
        // Only the uploaded file name is used; on failure the file server's own message is shown.
        Services.FileServerHelper().uploadFile(imageFile, object : UploadFileDelegate {
            override fun onSuccess(fileName: String, fileData: JSONObject) {
                updateTeamLogo(teamId, fileName)
            }

            override fun onError(errorMsg: String) {
                delegate.showMessage(errorMsg, "", MessageType.Error)
                delegate.hideLoading()
            }
        })
    }

    fun updateTeamLogo(teamId: Int, filename: String) {
        Services.OnStreet().updateTeamLogo(teamId, filename) { response, throwable ->
            delegate.hideLoading()
            // A null response or a throwable shows a generic error message.
            if (response != null && throwable == null) {
                val success = response.getBoolean("success")
                if (success) {
                    // The old name is read before avatarUpload, so any change the delegate makes
                    // there does not alter which file is deleted.
                    val oldFile = delegate.getAvatarOldFilename()
                    delegate.avatarUpload(true, filename)

                    // Names of four characters or fewer are not deleted: a name of length 0 is
                    // skipped, while a.png (length 5) is removed.
                    if (oldFile.length > 4) {
                        deleteFile(oldFile)
                    }
                } else {
                    delegate.showMessage(response.getString("errorMessage"), response.getString("errorTitle"), messageType = MessageType.Error)
                }
            } else {
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
            }
        }
    }

    private fun deleteFile(filename: String) {
        // Deletion is best effort: both outcomes are only logged and the delegate is not told.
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
