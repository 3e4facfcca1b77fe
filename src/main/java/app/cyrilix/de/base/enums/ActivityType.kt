/*
 * Kinds of activity, each with an Int code; codes jump from 13 to 30, so ordinal and value differ.
 */
package app.cyrilix.de.base.enums

enum class ActivityType(val value: Int) {
    POST(1),
    COMMENT(2),
    LIKE(3),
    SHARE(4),
    IMAGE(5),
    PROFILE_IMAGE(6),
    COVER_IMAGE(7),
    VIDEO(8),
    LINK(9),
    UPDATE_PROFILE(10),
    FRIEND(11),
    JOINED_TO_SITE(12),
    FOLLOW(13),
    SELECT_BASE_GROUP_PRIMARY(30),
}
