/*
 * Defines the weight units, parsing stored text into a unit and giving each its label resource.
 */
package app.cyrilix.de.base.enums.health

import app.cyrilix.de.R

enum class CalorieWeightUnit(val value: String) {
    KG("KG"),
    PO("PO");

    companion object {
        /**
         * Unknown text falls back to KG.
         */
        fun fromString(value: String) = values().firstOrNull { unit -> unit.value == value } ?: KG

        fun getStringId(type: CalorieWeightUnit): Int {
            return when (type) {
                KG -> R.string.KG
                PO -> R.string.PO
            }
        }
    }
}
