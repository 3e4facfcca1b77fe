/*
 * Areas of the app that feedback can be about, each with an Int code, a readable label from
 * getDescription and the full list from getArray.
 */
package app.cyrilix.de.base.enums

enum class FeedbackType(val value: Int) {
    SEARCH(1),
    NOTIFICATIONS(2),
    PROFILES(3),
    ADD_POST(4),
    POST_PAGE(5),
    COMMENTS_PAGE(6),
    INVITE_FRIENDS(7),
    SPORTS(8),
    ON_STREET(9);

    companion object {

        /**
         * Takes a nullable type so an unselected value can be passed; null falls through to else
         * and gives an empty string.
         */
        fun getDescription(type: FeedbackType?): String {
            return when (type) {
                SEARCH -> "Search"
                NOTIFICATIONS -> "Notifications"
                PROFILES -> "Profiles"
                ADD_POST -> "Add Post"
                POST_PAGE -> "Post Page"
                COMMENTS_PAGE -> "Comments Page"
                INVITE_FRIENDS -> "Invite Friends"
                SPORTS -> "Sports"
                ON_STREET -> "On Street"
                else -> ""
            }
        }
        /**
         * Returns the entries in declaration order, from SEARCH(1) to ON_STREET(9), as a new list
         * on each call.
         */
        fun getArray(): List<FeedbackType> {
            return FeedbackType.values().toList()
        }

    }
}
