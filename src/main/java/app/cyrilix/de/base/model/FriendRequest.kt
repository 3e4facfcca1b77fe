package app.cyrilix.de.base.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is non-null, so whatever builds this must supply all of them. The Any fields take
 * any non-null value. Equality compares every field, so a changed views or likes makes requests
 * unequal.
 */
data class FriendRequest (
    @SerializedName("StatusChangedOnTimeStamp") val statusChangedOnTimeStamp: Double,
    @SerializedName("AboutMe") val aboutMe: String,     @SerializedName("Birthday") val birthday: String,
    @SerializedName("Blood") val blood: Any,
    @SerializedName("CreatedByPersonId") val createdByPersonId: Int,
    @SerializedName("CreatedOnDate") val createdOnDate: String,
    @SerializedName("DefaultLanguage") val defaultLanguage: String,
    @SerializedName("DisplayName") val displayName: String,
    @SerializedName("Email") val email: Any,
    @SerializedName("FirstName") val firstName: Any,
    @SerializedName("Fullname") val fullname: String,
    @SerializedName("Gender") val gender: Boolean,
    @SerializedName("Height") val height: Int,
    @SerializedName("HomePage") val homePage: String,
    @SerializedName("InviteCode") val inviteCode: Any,
    @SerializedName("IsPublic") val isPublic: Boolean,
    @SerializedName("LastEditByPersonId") val lastEditByPersonId: Int,
    @SerializedName("LastEditOnDate") val lastEditOnDate: String,
    @SerializedName("LastName") val lastName: Any,
    @SerializedName("Lat") val lat: Double,
    @SerializedName("LegendType") val legendType: Int,
    @SerializedName("Likes") val likes: Int,
    @SerializedName("LinkName") val linkName: String,
    @SerializedName("Lon") val lon: Double,
    @SerializedName("Mobile") val mobile: String,
    @SerializedName("MutualCount") val mutualCount: Int,
    @SerializedName("NationalCode") val nationalCode: Any,
    @SerializedName("NickName") val nickName: String,
    @SerializedName("PersonId") val personId: Int,
    @SerializedName("ProfileImage") val profileImage: String,
    @SerializedName("ProfileImageUrl") val profileImageUrl: String,
    @SerializedName("RegisterWizardState") val registerWizardState: Int,
    @SerializedName("RequestBy") val requestBy: Int,
    @SerializedName("RequestTo") val requestTo: Int,
    @SerializedName("RequestedOn") val requestedOn: String,
    @SerializedName("Status") val status: Int,
    @SerializedName("StatusChangedOn") val statusChangedOn: String,
    @SerializedName("Username") val username: String,
    @SerializedName("Verified") val verified: Boolean,
    @SerializedName("Views") val views: Int,
    @SerializedName("Weight") val weight: Int
)
