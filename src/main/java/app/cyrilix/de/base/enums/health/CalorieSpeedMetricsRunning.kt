/*
 * Lists running speed levels, each paired with a numeric value, with NONE holding -1.0.
 */
package app.cyrilix.de.base.enums.health

enum class CalorieSpeedMetricsRunning(val value: Double) {
    NONE(-1.0),
    SPEED_4(6.0),
    SPEED_5(8.3),
    SPEED_5_5(9.0),
    SPEED_6(9.8),
    SPEED_6_5(10.5),
    SPEED_7(11.0),
    SPEED_7_5(11.4),
    SPEED_8(11.8),
    SPEED_8_5(12.3),
    SPEED_9(12.8),
    SPEED_10(14.5),
    SPEED_11(16.0),
    SPEED_12(19.0),
    SPEED_13(19.8),
    SPEED_14(23.0);

    companion object {
        /**
         * Compares with exact equality, so 8.30001 finds no level and throws.
         */
        fun fromDouble(value: Double) = values().first { unit -> unit.value == value }
    }
}
