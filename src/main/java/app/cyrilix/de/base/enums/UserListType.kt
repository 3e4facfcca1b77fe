package app.cyrilix.de.base.enums

/**
 * Kinds of user list: likers, friends, followers, followings, blocks and friend requests.
 */
enum class UserListType {
    LIKERS,
    FRIENDS,
    FOLLOWERS,
    FOLLOWINGS,
    BLOCKS,
    FRIEND_REQUEST,

}
