/*
 * Lists walking speed levels with numeric values; NONE holds -1.0 and lookup needs an exact value.
 */
package app.cyrilix.de.base.enums.health

enum class CalorieSpeedMetricsWalking(val value: Double) {
    NONE(-1.0),
    LOW(3.0),
    MID(3.5),
    HIGH(4.3),
    VERY_HIGH(5.0);

    companion object {
        fun fromDouble(value: Double) = values().first { unit -> unit.value == value }
    }
}
