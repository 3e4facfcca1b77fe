/*
 * Length units keyed by integer code; fromInt throws for any other code.
 */
package app.cyrilix.de.base.enums.health

enum class UnitLength(val value: Int) {
    MILES(1), KILOMETERS(2);


    companion object {
        fun fromInt(value: Int) = UnitLength.values().first { it.value == value }
    }
}
