/*
 * Participant request states, each carried as a Byte code.
 */
package app.cyrilix.de.base.enums.onstreet

enum class OSParticipantRequestStatus(val value: Byte) {
    CREATED(1), ACCEPTED(3), REJECTED(4)
}
