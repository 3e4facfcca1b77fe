/*
 * Describes one match between two participants, with location, schedule, result points and follow
 * state, mapped from JSON keys by Gson. It is Serializable, so an instance can be passed whole.
 */
package app.cyrilix.de.base.model.onstreet

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only iFollow and followerCount are var. Changing either one changes the equals and hashCode
 * results, so an instance already used as a hash key stops matching.
 */
data class OSMatchInfo (

    @SerializedName("CreatedBy")
    val createdBy: Int,

    @SerializedName("CreatedOn")
    val createdOn: String,

    @SerializedName("IsPrivate")
    val isPrivate: Boolean,

    @SerializedName("Lat")
    val lat: Double,

    @SerializedName("Lon")
    val lon: Double,

    @SerializedName("MatchDateTime")
    val matchDateTime: String,

    @SerializedName("MatchId")
    val matchId: Int,

    @SerializedName("ParticipantA")
    val participantA: Int,

    @SerializedName("ParticipantB")
    val participantB: Int,

    @SerializedName("ParticipantType")
    val participantType: Int,

    @SerializedName("Result")
    val result: Int,

    @SerializedName("SportId")
    val sportId: Int,

    @SerializedName("ResultPointA")
    val resultPointA: Double,

    @SerializedName("ResultPointB")
    val resultPointB: Double,

    @SerializedName("IFollow")
    var iFollow: Boolean,

    @SerializedName("FollowerCount")
    var followerCount: Int,

    @SerializedName("RequestStatus")
    val requestStatus: Byte


) : Serializable
