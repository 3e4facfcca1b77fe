/*
 * Competition formats, each of which can produce its display name from the given Context's string
 * resources.
 */
package app.cyrilix.de.base.enums.onstreet

import android.content.Context

import app.cyrilix.de.R

enum class OSCompetitionType(val value: Int) {
    LEAGUE(1), KNOCKOUT(2), GROUPKNOCKOUT(3),

    ;

    /**
     * Reads through the caller's Context, so the text follows that context's locale configuration.
     */
    fun localized(context: Context) =
        when (this) {
            LEAGUE -> context.getString(R.string.LEAGUE)
            KNOCKOUT -> context.getString(R.string.KNOCKOUT)
            GROUPKNOCKOUT -> context.getString(R.string.GROUPKNOCKOUT)
        }

    companion object {
        /**
         * Any code outside the cases below falls back to LEAGUE, so this lookup never throws.
         */
        fun valueOf(value: Int): OSCompetitionType {
            return when (value) {
                0 -> LEAGUE
                1 -> KNOCKOUT
                2 -> GROUPKNOCKOUT
                else -> LEAGUE
            }
        }
    }
}
