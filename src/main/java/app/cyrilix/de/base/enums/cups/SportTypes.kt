/*
 * Lists supported sports and maps numeric sport ids back to them.
 */
package app.cyrilix.de.base.enums.cups

enum class SportTypes(sportId: Int) {
    FOOTBALL(2010000),
    VOLLEYBALL(2010001),
    FUTSAL(2010002);

    companion object {
        /**
         * Any unlisted id, including 0, falls back to FOOTBALL rather than failing.
         */
        fun valueOf(sportId: Int): SportTypes {
            return when (sportId) {
                2010000 -> FOOTBALL
                2010001 -> VOLLEYBALL
                2010002 -> FUTSAL

                else -> FOOTBALL
            }
        }
    }
}
