/*
 * Callbacks OS0007VP uses to deliver team, follow and logo results, and to read the current logo
 * file name.
 */
package app.cyrilix.de.onstreet

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSTeamInfo

interface OS0007VPDelegate : IDelegate {
    fun getTeamSuccess(team: OSTeamInfo)
    fun followResult(isFollowed: Boolean)
    fun avatarUpload(success: Boolean, filename: String)
    fun getAvatarOldFilename(): String
}
