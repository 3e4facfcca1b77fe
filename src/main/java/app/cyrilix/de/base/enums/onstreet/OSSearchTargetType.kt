/*
 * Search targets keyed by integer codes 1 to 3.
 */
package app.cyrilix.de.base.enums.onstreet

enum class OSSearchTargetType(val value: Int) {
    TEAM(1), CUP(2), PLAYER(3);

}
