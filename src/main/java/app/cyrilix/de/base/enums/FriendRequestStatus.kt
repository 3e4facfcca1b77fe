/*
 * Friendship states with Int codes; NOT_FRIEND is 9 even though it is declared first, so ordinal
 * and value differ.
 */
package app.cyrilix.de.base.enums

enum class FriendRequestStatus(val value: Int) {
    NOT_FRIEND(9),
    REQUESTED(0),
    ACCEPTED(1),
}
