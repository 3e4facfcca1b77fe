package app.cyrilix.de.base.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable, so displayName and nationalCode must hold serializable values or writing fails;
 * equals and hashCode include the var fields, so updating them changes equality.
 */
data class PersonInfo(
@SerializedName("AboutMe") val aboutMe: String?,
@SerializedName("BaseGroupId") val baseGroupId: Int,
@SerializedName("BaseGroupParentId") val baseGroupParentId: Int,
@SerializedName("BaseGroupTitle") val baseGroupTitle: String,
@SerializedName("Birthday") val birthday: String,
@SerializedName("DisplayName") val displayName: Any?,
@SerializedName("Email") var email: String,
@SerializedName("FirstName") val firstName: String,
@SerializedName("FollowerCount") val followerCount: Int,
@SerializedName("FollowingCount") val  followingCount: Int,
@SerializedName("FriendCount") val friendCount: Int,
@SerializedName("Fullname") val  fullname: String,
@SerializedName("Gender") val gender: Boolean,
@SerializedName("HomePage") val homePage: String,
@SerializedName("IFollow") var iFollow: Boolean,
@SerializedName("IFriend") var iFriend: Int,
@SerializedName("ILike") var iLike: Boolean,
@SerializedName("InviteCode") val inviteCode: String,
@SerializedName("LastName") val lastName: String,
@SerializedName("Lat") val lat: String,
@SerializedName("LegendType") val legendType: Int,
@SerializedName("Likes") val likes: Int,
@SerializedName("LinkName") val linkName: String,
@SerializedName("Lon") val lon: String,
@SerializedName("Mobile") val mobile: String,
@SerializedName("NationalCode") val nationalCode: Any?,
@SerializedName("NickName") val nickName: String,
@SerializedName("PersonId") val personId: Int,
@SerializedName("ProfileImage") val profileImage: String?,
@SerializedName("RegisterWizardState") val registerWizardState: Int,
@SerializedName("Username") val username: String,
@SerializedName("Verified") val verified: Boolean,
@SerializedName("Views") val views: Int) : Serializable
