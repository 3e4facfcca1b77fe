package app.cyrilix.de.base.enums.onstreet

/**
 * OSMatchInfo.Result and the result sent by onstreet_match_set_result. 0 means no result yet.
 */
enum class MatchResult(val value: Int) {
    NOT_PLAYED(0), PARTICIPANT_A_WIN(1), PARTICIPANT_B_WIN(2), DRAW(3);
}
