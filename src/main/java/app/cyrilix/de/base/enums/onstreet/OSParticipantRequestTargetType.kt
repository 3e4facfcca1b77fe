/*
 * What a participation request targets, keyed by integer codes 1 to 3.
 */
package app.cyrilix.de.base.enums.onstreet

enum class OSParticipantRequestTargetType(val value: Int) {
    TEAM(1), CUP(2), MATCH(3);
}
