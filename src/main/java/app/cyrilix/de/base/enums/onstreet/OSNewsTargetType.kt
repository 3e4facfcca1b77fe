/*
 * News targets keyed by integer code, where 0 means ALL.
 */
package app.cyrilix.de.base.enums.onstreet

enum class OSNewsTargetType(val value: Int) {
    ALL(0), MATCH(1), TEAM(2), CUP(3);

    companion object {
        /**
         * Unknown codes fall back to CUP, not to ALL.
         */
        fun valueOf(value: Int): OSNewsTargetType {
            return when (value) {
                0 -> ALL
                1 -> MATCH
                2 -> TEAM
                3 -> CUP
                else -> CUP
            }
        }
    }
}
