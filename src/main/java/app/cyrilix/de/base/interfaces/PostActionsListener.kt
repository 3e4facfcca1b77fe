/*
 * Callbacks that a post list's host implements: each action receives either the PostInfo model or
 * its activityId string, and the menu and delete callbacks also pass adapterPosition so the host
 * can tell which row was used.
 */
package app.cyrilix.de.base.interfaces

import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.enums.ActionType
import app.cyrilix.de.base.model.PostInfo

interface PostActionsListener {
    /**
     * Besides the callbacks, implementers must also supply a host FragmentBase and an empty-list
     * message.
     */
    fun getBaseFragment(): FragmentBase
    /**
     * The return type is nullable, so an implementer may return null instead of a message.
     */
    fun getEmptyListMessage(): String?
    fun onMenuClick(model: PostInfo, adapterPosition: Int)
    fun onCommentsClick(model: PostInfo)
    fun onProfileClick(personId: Int)
    fun onSharePost(model: PostInfo)
    fun onHashTagClick(hashTag: String)
    fun onCopyPostLinkClick(activityId: String)
    fun onAction(activityId: String, actionType: ActionType, status: Int)
    fun onPostDeleteClick(activityId: String, adapterPosition: Int)
}
