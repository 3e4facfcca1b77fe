/*
 * Place categories with Int codes, where OTHER uses -1; getDescription gives a label and getArray
 * gives the entries in declaration order.
 */
package app.cyrilix.de.base.enums

enum class PlaceType(val value: Int) {
    CLUB(1),
    STORE(2),
    OTHER(-1)

    ;
    companion object {

        /**
         * A null type falls through to else and gives an empty string.
         */
        fun getDescription(type: PlaceType?): String {
            return when (type) {
                CLUB -> "Club"
                STORE -> "Store"
                OTHER -> "Other"
                else -> ""
            }
        }
        fun getArray(): List<PlaceType> {
            return PlaceType.values().toList()
        }

    }
}
