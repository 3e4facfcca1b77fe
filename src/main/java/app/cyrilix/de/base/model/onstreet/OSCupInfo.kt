/*
 * Holds one cup as Gson maps it from JSON keys, and derives dates, labels and enum values from the
 * raw fields each time a property is read. Date fields whose text starts with "0001" become empty
 * strings. startDate and endDate parse the "yyyy-MM-dd" part and force a non-null result, so
 * callers such as isTimeToArrangeGroups and periodString read them only after checking that the
 * matching string is non-empty. Serializable lets the whole object be stored or passed as one
 * value.
 */
package app.cyrilix.de.base.model.onstreet

import app.cyrilix.de.App
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.onstreet.OSCompetitionType
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.utils.helpers.DateHelper
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

data class OSCupInfo(
    @SerializedName("Title") val title: String,
    @SerializedName("CreatedBy") val createdBy: Int,
    @SerializedName("CreatedOn") val createdOn: String,
    @SerializedName("DeletedBy") val deletedBy: Int,
    @SerializedName("DeletedOn") val deletedOn: String,
    @SerializedName("Description") val description: String,
    @SerializedName("CupId") val cupId: Int,
    @SerializedName("ParentCupId") val parentCupId: Int,
    @SerializedName("SportId") val sportId: Int,
    @SerializedName("IsPrivate") val isPrivate: Boolean,
    @SerializedName("IsPinned") val isPinned: Boolean,
    @SerializedName("IsCollectionOfTrophies") val isCollectionOfTrophies: Boolean,
    @SerializedName("Lat") val lat: Double,
    @SerializedName("Lon") val lon: Double,
    @SerializedName("Gender") val gender: Int,
    @SerializedName("MaxParticipantCount") val maxParticipantCount: Int,
    @SerializedName("GroupCount") val groupCount: Int,
    @SerializedName("QualifiedParticipantPerGroup") val qualifiedParticipantPerGroup: Int,
    @SerializedName("MatchRoundInGroups") val matchRoundInGroups: Int,
    @SerializedName("MatchRoundInKnockout") val matchRoundInKnockout: Int,
    @SerializedName("MatchRoundInFinal") val matchRoundInFinal: Int,
    @SerializedName("Logo") var logo: String,
    @SerializedName("InviteCode") var inviteCode: String,
    @SerializedName("IsPublished") var isPublished: Boolean,
    @SerializedName("IFollow") var iFollow: Boolean,
    @SerializedName("FollowerCount") var followerCount: Int,
    @SerializedName("LastMatchDateTime") val lastMatchDateTimeString: String,
    @SerializedName("ParticipationDeadline") val participationDeadlineValue: String,
    @SerializedName("StartDate") val startDateValue: String,
    @SerializedName("EndDate") val endDateValue: String,
    @SerializedName("CompetitionType") val competitionTypeValue: Int,
    @SerializedName("ParticipantType") val participantTypeValue: Int
) : Serializable {

    // Parsed on each access; if the parse returns null, the current time at that
    // moment is used instead.
    val lastMatchDateTime: Date
        get() = DateHelper.inapp.toDate(lastMatchDateTimeString) ?: Date()

    // True only while unpublished, after the participation deadline and before a set start date.
    val isTimeToArrangeGroups: Boolean
        get() {
            // One instant is taken up front so both date checks compare against the same moment.
            val today = Date()
            // && short-circuits, so startDate is parsed only when startDateString is non-empty. An
            // unset deadline makes participationDeadline a Date created after today, and
            // before(today) is then false.
            return !isPublished &&
                    participationDeadline.before(today) &&
                    startDateString.isNotEmpty() &&
                    startDate.after(today)
        }

    // Dates starting with "0001" mean the value is not set
    val startDateString: String
        get() = if (startDateValue.startsWith("0001")) {
            ""
        } else {
            // Keeps the text before the first "T", dropping any time part; a value with no "T" is
            // returned whole.
            startDateValue.split("T")[0]
        }

    // Joins an optional trophy label, the start date and " > " with the end date or "-". With no
    // dates and no label the result is "  > -", and a single space is always left before " > ".
    val periodString: String
        get() {
            // App.context is forced non-null, so reading this with no context set throws.
            val period = if (isCollectionOfTrophies) {
                "${App.context!!.getString(R.string.OS0008ACollectionOfTrophies)} - "
            } else ""

            return period +
                    "${if (startDateString.isEmpty()) "" else DateHelper.server.toDateShortString(startDate)} " +
                    (if (endDateString.isEmpty()) {
                        " > -"
                    } else {
                        " > ${DateHelper.server.toDateShortString(endDate)}"
                    })
        }

    // The !! throws if startDateString is empty or does not parse with this pattern.
    val startDate: Date
        get() = DateHelper.inapp.toDate(startDateString, "yyyy-MM-dd")!!

    // The same rule holds here for endDateString.
    val endDate: Date
        get() = DateHelper.inapp.toDate(endDateString, "yyyy-MM-dd")!!

    val endDateString: String
        get() = if (endDateValue.startsWith("0001")) {
            ""
        } else {
            endDateValue.split("T")[0]
        }


    val competitionType: OSCompetitionType
        get() = OSCompetitionType.valueOf(competitionTypeValue)

    val participantType: OSParticipantType
        get() = OSParticipantType.valueOf(participantTypeValue)

    val participationDeadline: Date
        get() = if (participationDeadlineString.isNotEmpty()) {
            // Parsed with the helper's default format on the full value, time part included,
            // unlike startDate and endDate.
            DateHelper.inapp.toDate(participationDeadlineString)!!
        } else Date()

    val participationDeadlineString: String
        get() {
            return if (participationDeadlineValue.startsWith("0001")) {
                ""
            } else {
                // The time part is kept here, so this value still needs to be parsed by the
                // default format at the parse step above.
                participationDeadlineValue
            }
        }

}
