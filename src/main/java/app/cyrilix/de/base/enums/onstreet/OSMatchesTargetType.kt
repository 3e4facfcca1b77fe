/*
 * Match list filters keyed by integer code, with ALL as code 0.
 */
package app.cyrilix.de.base.enums.onstreet

enum class OSMatchesTargetType(val value: Int) {
    PLAYER(1), TEAM(2), CUP(3), ALL(0);
}
