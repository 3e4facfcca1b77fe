/*
 * Sends post actions to the social-post service and reports each outcome to a
 * BasePostActionsDelegate; the actions are like, bookmark add or remove, share and delete. Each
 * public method builds a Services.SocialPost, sends one request and handles the reply in its
 * callback. The callback tells apart three cases: a transport error, a reply whose "success" flag
 * is true, and one where it is false or missing. Like and bookmark replies end with
 * onActionStatusChanged carrying the status to show, while share and delete report only success
 * through their own callbacks.
 */
package app.cyrilix.de.base.presenters

import android.util.Log

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.enums.ActionType
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.bookmarkPost
import app.cyrilix.de.base.network.services.deleteBookmark
import app.cyrilix.de.base.network.services.deletePost
import app.cyrilix.de.base.network.services.likePost
import app.cyrilix.de.base.network.services.sharePost
import app.cyrilix.de.base.utils.Tools

/**
 * viewController only supplies localized strings; basePostActionsDelegate also goes to the base
 * class, so handleError and these methods talk to the same delegate.
 */
open class BAPostActionsPresenter(private val viewController: FragmentBase, private val basePostActionsDelegate: BasePostActionsDelegate) :
    BaseViewPresenter(basePostActionsDelegate) {

    open fun likePost(activityId: String, status: Int) {
        // Holds the status to report: the server's "data" value after a successful reply,
        // otherwise status passed through Tools.switchStatus.
        var tempStatus = 0
        val socialPost = Services.SocialPost()

        socialPost.likePost(activityId) { response, error ->
            if (error != null) {
                basePostActionsDelegate.showMessage(viewController.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),"", MessageType.Error)
                tempStatus = Tools.switchStatus(status)
            } else {
                // The code takes response as non-null whenever error is null; optBoolean yields
                // false when "success" is absent, so that reply goes to handleError.
                if (response!!.optBoolean("success")) {
                    tempStatus = response.getInt("data")
                    basePostActionsDelegate.hideLoading()
                } else {
                    tempStatus = Tools.switchStatus(status)
                    handleError(response)
                }
            }
            // Reached after every branch, so the delegate gets a status even when the request
            // failed.
            basePostActionsDelegate.onActionStatusChanged(activityId, ActionType.LIKE, tempStatus)
        }
    }

    open fun bookmarkPost(activityId: String, status: Int) {

        // A status of 0 removes the bookmark and 1 adds it, so bookmarkPost(id, 1) calls
        // addBookmark; any other value sends no request and calls nothing on the delegate.
        when(status) {
            0 -> deleteBookmark(activityId, status)
            1 -> addBookmark(activityId, status)
        }
    }


    open fun sharePost(activityId: String, comment: String, disableComments: Boolean) {
        val socialPost = Services.SocialPost()

        // onPostShareSuccess comes only on a successful reply; both failure paths end with
        // hideLoading, through handleError when the reply is rejected.
        socialPost.sharePost(activityId, comment, disableComments) { response, error ->
            if (error != null) {
                basePostActionsDelegate.hideLoading()
                basePostActionsDelegate.showMessage(viewController.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),"", MessageType.Error)
            } else {
                if (response!!.optBoolean("success")) {
                    basePostActionsDelegate.hideLoading()
                    basePostActionsDelegate.onPostShareSuccess()
                } else {
                    handleError(response)
                }
            }
        }

    }

    open fun deletePost(activityId : String, adapterPosition: Int) {

        Log.i("!!!", "deletePost:2 ")

        val socialPost = Services.SocialPost()

        socialPost.deletePost(activityId) { response, error ->
            if (error != null) {
                basePostActionsDelegate.hideLoading()
                basePostActionsDelegate.showMessage(viewController.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),"", MessageType.Error)
            } else {
                if (response!!.optBoolean("success")) {
                    basePostActionsDelegate.hideLoading()
                    // adapterPosition plays no part in the request; it is handed back unchanged so
                    // the delegate knows which list position the deleted post held.
                    basePostActionsDelegate.onPostDeleteSuccess(adapterPosition)
                } else {
                    handleError(response)
                }
            }
        }
    }


    /**
     * Same reply handling as likePost, reported as ActionType.BOOKMARK; reached only through
     * bookmarkPost with status 1.
     */
    private fun addBookmark(activityId: String, status: Int) {
        var tempStatus = 0

        val socialPost = Services.SocialPost()

        socialPost.bookmarkPost(activityId) { response, error ->
            if (error != null) {
                basePostActionsDelegate.showMessage(viewController.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),"", MessageType.Error)
                tempStatus = Tools.switchStatus(status)
            } else {
                if (response!!.optBoolean("success")) {
                    tempStatus = response.getInt("data")
                    basePostActionsDelegate.hideLoading()
                } else {

                    tempStatus = Tools.switchStatus(status)
                    handleError(response)
                }
            }
            basePostActionsDelegate.onActionStatusChanged(activityId, ActionType.BOOKMARK, tempStatus)
        }
    }

     /**
      * Works like addBookmark against the delete endpoint; reached only through bookmarkPost with
      * status 0.
      */
     private fun deleteBookmark(activityId: String, status: Int) {
         var tempStatus = 0


         val socialPost = Services.SocialPost()

         socialPost.deleteBookmark(activityId) { response, error ->
             if (error != null) {
                 basePostActionsDelegate.showMessage(viewController.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),"", MessageType.Error)
                 tempStatus = Tools.switchStatus(status)
             } else {
                 if (response!!.optBoolean("success")) {
                     tempStatus = response.getInt("data")
                     basePostActionsDelegate.hideLoading()
                 } else {
                     tempStatus = Tools.switchStatus(status)
                     handleError(response)
                 }
             }
             basePostActionsDelegate.onActionStatusChanged(activityId, ActionType.BOOKMARK, tempStatus)
         }
    }
}
