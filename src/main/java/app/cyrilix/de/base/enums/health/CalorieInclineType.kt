/*
 * Lists incline bands by text key; fromDouble matches that text and throws when none matches.
 */
package app.cyrilix.de.base.enums.health

enum class CalorieInclineType(val value: String) {
    INCLINE_1_5("incline_1_5"),
    INCLINE_5_10("incline_5_10"),
    INCLINE_10_PLUS("incline_10_plus");

    companion object {
        fun fromDouble(value: String) = values().first { unit -> unit.value == value }
    }
}
