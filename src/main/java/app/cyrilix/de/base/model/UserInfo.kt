package app.cyrilix.de.base.model

/**
 * Equality, hashCode and copy cover every property, so records differing only in counters such as
 * Views or Likes are unequal. Only DisplayName and NationalCode are nullable; every other property
 * is declared non-null.
 */
data class UserInfo(
    val StatusChangedOnTimeStamp: Double,
    val AboutMe: String,
    val Birthday: String,
    val Blood: String,
    val CreatedByPersonId: Int,
    val CreatedOnDate: String,
    val DefaultLanguage: String,
    val DisplayName: Any?,
    val Email: String,
    val FirstName: String,
    val Fullname: String,
    val Gender: Boolean,
    val Height: Int,
    val HomePage: String,
    val InviteCode: String,
    val IsPublic: Boolean,
    val LastEditByPersonId: Int,
    val LastEditOnDate: String,
    val LastName: String,
    val Lat: Double,
    val LegendType: Int,
    val Likes: Int,
    val LinkName: String,
    val Lon: Double,
    val Mobile: String,
    val MutualCount: Int,
    val NationalCode: Any?,
    val NickName: String,
    val PersonId: Int,
    val ProfileImage: String,
    val ProfileImageUrl: String,
    val RegisterWizardState: Int,
    val RequestBy: Int,
    val RequestTo: Int,
    val RequestedOn: String,
    val Status: Int,
    val StatusChangedOn: String,
    val Username: String,
    val Verified: Boolean,
    val Views: Int,
    val Weight: Double
)
