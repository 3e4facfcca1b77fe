package app.cyrilix.de.base.enums

/**
 * Kinds of item a report can target, with Int codes; FEEDBACK jumps to 127.
 */
enum class ReportTargetType(val value: Int) {
    PROFILE(1),
    POST(2),
    COMMENT(3),
    HASHTAG(4),

    OS_TEAM(5),
    OS_PLAYER(6),
    OS_MATCH(7),
    OS_CUP(8),

    FEEDBACK(127),

}
