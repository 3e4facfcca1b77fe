/*
 * Lists hill terrain types stored under their own names, and parses that text back, throwing when
 * none matches.
 */
package app.cyrilix.de.base.enums.health

enum class CalorieHillType(val value: String) {
    CROSS_COUNTRY("CROSS_COUNTRY"),
    UP_HILL_DOWN("UP_HILL_DOWN"),
    UP_HILL_ONLY("UP_HILL_ONLY"),
    DOWN_HILL_ONLY("DOWN_HILL_ONLY");

    companion object {
        fun fromString(value: String) = values().first { unit -> unit.value == value }
    }
}
