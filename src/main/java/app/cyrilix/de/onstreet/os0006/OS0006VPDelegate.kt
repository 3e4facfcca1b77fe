package app.cyrilix.de.onstreet.os0006

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSCupInfo

/**
 * Cup VP delegate
 */
interface OS0006VPDelegate : IDelegate {
    /**
     * Get A cup successfully
     */
    fun getCupSuccess(cup: OSCupInfo)

    /**
     * follow/unfollow result
     */
    fun followResult(isFollowed: Boolean)

    /**
     * Avatar upload result
     */
    fun avatarUpload(success: Boolean, filename: String)


    /**
     * Get Old Avatar file name
     */
    fun getAvatarOldFilename(): String

}
