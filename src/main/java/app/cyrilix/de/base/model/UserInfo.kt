package app.cyrilix.de.base.model

import com.google.gson.annotations.SerializedName

/**
 * Equality, hashCode and copy cover every property, so records differing only in counters such as
 * views or likes are unequal. Only displayName and nationalCode are nullable; every other property
 * is declared non-null.
 */
data class UserInfo(
    @SerializedName("StatusChangedOnTimeStamp") val statusChangedOnTimeStamp: Double,
    @SerializedName("AboutMe") val aboutMe: String,
    @SerializedName("Birthday") val birthday: String,
    @SerializedName("Blood") val blood: String,
    @SerializedName("CreatedByPersonId") val createdByPersonId: Int,
    @SerializedName("CreatedOnDate") val createdOnDate: String,
    @SerializedName("DefaultLanguage") val defaultLanguage: String,
    @SerializedName("DisplayName") val displayName: Any?,
    @SerializedName("Email") val email: String,
    @SerializedName("FirstName") val firstName: String,
    @SerializedName("Fullname") val fullname: String,
    @SerializedName("Gender") val gender: Boolean,
    @SerializedName("Height") val height: Int,
    @SerializedName("HomePage") val homePage: String,
    @SerializedName("InviteCode") val inviteCode: String,
    @SerializedName("IsPublic") val isPublic: Boolean,
    @SerializedName("LastEditByPersonId") val lastEditByPersonId: Int,
    @SerializedName("LastEditOnDate") val lastEditOnDate: String,
    @SerializedName("LastName") val lastName: String,
    @SerializedName("Lat") val lat: Double,
    @SerializedName("LegendType") val legendType: Int,
    @SerializedName("Likes") val likes: Int,
    @SerializedName("LinkName") val linkName: String,
    @SerializedName("Lon") val lon: Double,
    @SerializedName("Mobile") val mobile: String,
    @SerializedName("MutualCount") val mutualCount: Int,
    @SerializedName("NationalCode") val nationalCode: Any?,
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
    @SerializedName("Weight") val weight: Double
)
