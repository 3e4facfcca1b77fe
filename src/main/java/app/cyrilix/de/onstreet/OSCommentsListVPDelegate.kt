/*
 * Callbacks OSCommentsListVP uses to return a fetched comment page, an added comment, or a deleted
 * comment's position.
 */
package app.cyrilix.de.onstreet

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSCommentInfo

interface OSCommentsListVPDelegate : IDelegate {
    fun getCommentsSuccess(comments: List<OSCommentInfo>)
    fun addCommentSuccess(comment: OSCommentInfo)
    fun deleteCommentSuccess(commentPosition: Int)
}
