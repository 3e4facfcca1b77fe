package app.cyrilix.de.base.model

import java.io.Serializable

/**
 * Serializable, so DisplayName and NationalCode must hold serializable values or writing fails;
 * equals and hashCode include the var fields, so updating them changes equality.
 */
data class PersonInfo(
val AboutMe: String?,
val BaseGroupId: Int,
val BaseGroupParentId: Int,
val BaseGroupTitle: String,
val Birthday: String,
val DisplayName: Any?,
var Email: String,
val FirstName: String,
val FollowerCount: Int,
val  FollowingCount: Int,
val FriendCount: Int,
val  Fullname: String,
val Gender: Boolean,
val HomePage: String,
var IFollow: Boolean,
var IFriend: Int,
var ILike: Boolean,
val InviteCode: String,
val LastName: String,
val Lat: String,
val LegendType: Int,
val Likes: Int,
val LinkName: String,
val Lon: String,
val Mobile: String,
val NationalCode: Any?,
val NickName: String,
val PersonId: Int,
val ProfileImage: String?,
val RegisterWizardState: Int,
val Username: String,
val Verified: Boolean,
val Views: Int) : Serializable
