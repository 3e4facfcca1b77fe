/*
 * Audience settings for a post; the codes 2, 3 and 5 are not consecutive, so use value, not
 * ordinal, when sending them.
 */
package app.cyrilix.de.base.enums

enum class PostPermissionType(val value: Int) {
    PUBLIC(2),
    FRIENDS(3),
    FOLLOWERS(5);

    companion object {

        /**
         * A null permission gives an empty string, so a missing choice shows a blank label.
         */
        fun getDescription(type: PostPermissionType?): String {
            return when (type) {
                PUBLIC -> "Public"
                FRIENDS -> "Friends"
                FOLLOWERS -> "Followers"
                else -> ""
            }
        }
        /**
         * Gives PUBLIC, FRIENDS, FOLLOWERS in declaration order, as a new list on each call.
         */
        fun getArray(): List<PostPermissionType> {
            return PostPermissionType.values().toList()
        }

    }
}
