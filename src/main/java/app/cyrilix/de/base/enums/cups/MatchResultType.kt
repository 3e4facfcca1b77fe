/*
 * Lists match outcomes and maps integer result codes back to them.
 */
package app.cyrilix.de.base.enums.cups

enum class MatchResultType(type: Int) {
    NotReport(0),
    TeamA(1),
    TeamB(2),
    Draw(3);

    companion object {
        /**
         * Any code outside 0..3, such as 7, maps to NotReport.
         */
        fun valueOf(type: Int): MatchResultType {
            return when (type) {
                0 -> NotReport
                1 -> TeamA
                2 -> TeamB
                3 -> Draw

                else -> NotReport
            }
        }
    }
}
