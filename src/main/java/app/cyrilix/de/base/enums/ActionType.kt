/*
 * Two kinds of user action on content: liking and bookmarking.
 */
package app.cyrilix.de.base.enums

enum class ActionType {
    LIKE,BOOKMARK
}
