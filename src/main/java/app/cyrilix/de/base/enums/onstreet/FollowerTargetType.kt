package app.cyrilix.de.base.enums.onstreet

/**
 * targetType of onstreet_followers_add/delete: what is followed. Same codes as news and comments.
 */
enum class FollowerTargetType(val value: Int) {
    MATCH(1), TEAM(2), CUP(3);
}
