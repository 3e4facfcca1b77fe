/*
 * Defines the selectable activity rates, each with its text value, and maps each rate to a list
 * position, an icon and a label resource. Lookups go from a position or stored text to a rate, and
 * from a rate to its resources.
 */
package app.cyrilix.de.base.enums.health

import app.cyrilix.de.R

enum class CalorieActivityRate(val value: String) {
    AR3("3"),
    AR4("4"),
    AR5("5"),
    AR7_5("7.5"),
    AR10("10");

    companion object {
        /**
         * Indexes by declaration order, so 3 gives "7.5"; an index outside 0..4 throws.
         */
        fun getActivityRateString(index: Int) = values()[index].value

        /**
         * Unmatched text, such as "6", yields AR3.
         */
        fun fromString(value: String) = values().firstOrNull { activityRate -> activityRate.value == value } ?: AR3

        fun getActivityRateIndex(type: CalorieActivityRate): Int {
            return when (type) {
                AR3 -> 0
                AR4 -> 1
                AR5 -> 2
                AR7_5 -> 3
                AR10 -> 4
            }
        }

        fun getLogoId(type: CalorieActivityRate): Int {
            return when (type) {
                AR3 -> R.mipmap.ic_activity_rate3
                AR4 -> R.mipmap.ic_activity_rate4
                AR5 -> R.mipmap.ic_activity_rate5
                AR7_5 -> R.mipmap.ic_activity_rate7_5
                AR10 -> R.mipmap.ic_activity_rate10
            }
        }

        fun getStringId(type: CalorieActivityRate): Int {
            return when (type) {
                AR3 -> R.string.HealthActivityRate3
                AR4 -> R.string.HealthActivityRate4
                AR5 -> R.string.HealthActivityRate5
                AR7_5 -> R.string.HealthActivityRate7_5
                AR10 -> R.string.HealthActivityRate10
            }
        }
    }
}
