package app.cyrilix.de.base.model

import java.io.Serializable

/**
 * Implements java.io.Serializable; only IFollow, IFriend and ILike are mutable.
 */
data class BasicPersonInfo(
    val BaseGroupId: Int,
    val BaseGroupParentId: Int,
    val BaseGroupTitle: String,
    val Birthday: String,
    val DisplayName: String,
    val Gender: Boolean,
    var IFollow: Boolean,
    var IFriend: Int,
    var ILike: Boolean,
    val LinkName: String,
    val PersonId: Int,
    val ProfileImage: String?,
    val Verified: Boolean
) : Serializable
