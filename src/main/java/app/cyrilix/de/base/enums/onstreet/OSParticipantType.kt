/*
 * Participant kinds keyed by integer code, with 0 meaning BOTH.
 */
package app.cyrilix.de.base.enums.onstreet

enum class OSParticipantType(val value: Int) {
    BOTH(0), PLAYER(1), TEAM(2);

    companion object {
        /**
         * Unknown codes default to BOTH, the same result as code 0.
         */
        fun valueOf(value: Int): OSParticipantType {
            return when (value) {
                0 -> BOTH
                1 -> PLAYER
                2 -> TEAM
                else -> BOTH
            }
        }
    }
}
