/*
 * Comment targets keyed by integer code.
 */
package app.cyrilix.de.base.enums.onstreet

enum class OSCommentTargetType(val value: Int) {
    MATCH(1), TEAM(2), CUP(3);
    companion object {
        /**
         * Codes other than 1 to 3, such as 0, fall back to CUP instead of throwing.
         */
        fun valueOf(value: Int): OSCommentTargetType {
            return when (value) {
                1 -> MATCH
                2 -> TEAM
                3 -> CUP
                else -> CUP
            }
        }
    }
}
