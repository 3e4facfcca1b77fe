package app.cyrilix.de.base.model

/**
 * Every property is non-null, so whatever builds this must supply all of them. The Any fields take
 * any non-null value. Equality compares every field, so a changed Views or Likes makes requests
 * unequal.
 */
data class FriendRequest (
    val StatusChangedOnTimeStamp: Double,
    val AboutMe: String,     val Birthday: String,
    val Blood: Any,
    val CreatedByPersonId: Int,
    val CreatedOnDate: String,
    val DefaultLanguage: String,
    val DisplayName: String,
    val Email: Any,
    val FirstName: Any,
    val Fullname: String,
    val Gender: Boolean,
    val Height: Int,
    val HomePage: String,
    val InviteCode: Any,
    val IsPublic: Boolean,
    val LastEditByPersonId: Int,
    val LastEditOnDate: String,
    val LastName: Any,
    val Lat: Double,
    val LegendType: Int,
    val Likes: Int,
    val LinkName: String,
    val Lon: Double,
    val Mobile: String,
    val MutualCount: Int,
    val NationalCode: Any,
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
    val Weight: Int
)
