/*
 * Holds one participant request record read by Gson, with each property bound to a PascalCase JSON
 * key; being Serializable lets it pass through Java object serialization.
 */
package app.cyrilix.de.base.model.onstreet

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Timestamps stay as unparsed strings, and status is held as a Byte rather than an Int.
 */
data class OSParticipantRequestInfo(
        @SerializedName("ParticipantRequestId")
        val participantRequestId: Long,
        @SerializedName("ParticipantId")
        val participantId: Int,
        @SerializedName("ParticipantType")
        val participantType: Int,
        @SerializedName("TargetType")
        val targetType: Int,
        @SerializedName("TargetId")
        val targetId: Int,
        @SerializedName("Status")
        val status: Byte,
        @SerializedName("StatusChangedOn")
        val statusChangedOn: String,
        @SerializedName("CreatedBy")
        val createdBy: Int,
        @SerializedName("CreatedOn")
        val createdOn: String
) : Serializable
