package app.cyrilix.de.onstreet

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.addNews
import app.cyrilix.de.base.network.services.editNews
import app.cyrilix.de.base.presenters.BaseViewPresenter

import org.json.JSONObject

/**
 * Sends news add and edit requests. Network errors and success hide loading here; a false success
 * flag is passed to handleError instead.
 */
class OS0023VP(private val context: Context, private val delegate: OS0023VPDelegate) :
    BaseViewPresenter(delegate) {

    //Description : add news
    //               - targetType : type of the target
    //               - targetId : id of the target
    //               - content : content of the news
    fun addNews(
        targetType: Int,
        targetId: Int,
        content: String
    ) {
        // On a network failure, show the generic retry message, then hide loading.
        Services.OnStreet().addNews(targetType, targetId, content) { response: JSONObject?, error: Throwable? ->
            if (error != null) {
                val errMsg = context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN)
                delegate.showMessage(errMsg, "", MessageType.Error)
                delegate.hideLoading()

            } else {
                //In case of success notify the delegate
                val status: Boolean = response?.optBoolean("success")!!

                // Only an explicit true success flag counts; optBoolean reads a missing flag as
                // false.
                if (status) {
                    delegate.newsAddSuccess()
                    delegate.hideLoading()
                } else {
                    //Otherwise let the base presenter handle the error
                    handleError(response)
                }
            }
        }
    }


    //Description : edit news
    //               - newsId : id of the news to edit
    //               - newsContent : content of the news
    fun editNews(
        newsId: Long,
        newsContent: String
    ) {
        Services.OnStreet().editNews(newsId, newsContent) { response: JSONObject?, error: Throwable? ->
            if (error != null) {
                val errMsg = context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN)
                delegate.showMessage(errMsg, "", MessageType.Error)
                delegate.hideLoading()

            } else {
                //In case of success notify the delegate
                val status: Boolean = response?.optBoolean("success")!!

                if (status) {
                    // Edit success reuses newsAddSuccess, so the view shows the add message and
                    // closes with RESULT_OK.
                    delegate.newsAddSuccess()
                    delegate.hideLoading()
                } else {
                    //Otherwise let the base presenter handle the error
                    handleError(response)
                }
            }
        }
    }
}
