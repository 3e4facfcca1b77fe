/*
 * Defines the height units, parsing stored text into a unit and giving each its label resource.
 */
package app.cyrilix.de.base.enums.health

import app.cyrilix.de.R

enum class CalorieHeightUnit(val value: String) {
    CM("CM"),
    FT("FT");

    companion object {
        /**
         * Unknown text falls back to CM.
         */
        fun fromString(value: String) = values().firstOrNull { unit -> unit.value == value } ?: CM

        fun getStringId(type: CalorieHeightUnit): Int {
            return when (type) {
                CM -> R.string.CM
                FT -> R.string.FT
            }
        }
    }
}
