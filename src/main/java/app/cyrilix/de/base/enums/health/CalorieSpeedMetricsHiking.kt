/*
 * Lists hiking speed levels with numeric values; NONE holds -1.0, and lookup needs an exact match.
 */
package app.cyrilix.de.base.enums.health

enum class CalorieSpeedMetricsHiking(val value: Double) {
    NONE(-1.0),
    SPEED_2_5(4.18),
    SPEED_3(4.88),
    SPEED_3_5(6.0),
    SPEED_4(6.97);

    companion object {
        fun fromDouble(value: Double) = values().first { unit -> unit.value == value }
    }
}
