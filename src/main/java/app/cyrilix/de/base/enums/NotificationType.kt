/*
 * Notification kinds that arrive as integer codes and are decoded by valueOf(Int).
 */
package app.cyrilix.de.base.enums

enum class NotificationType {
    FollowUser,   // 1
    FriendRequest, // 2
    FriendAccepted,  // 3
    LikeProfile,  //4
    BlockUser,   //5

    SharePost,  //6
    LikePost,   //7
    CommentOnPost, //8
    NewMessage,  //9
    LikeCommentOnPost, // 10

         ;
    companion object {
        /**
         * Overloads the generated valueOf(String) with an Int form; codes outside 1 to 10, such as
         * 0 or 11, fall back to LikePost instead of throwing. The codes come from this when, not
         * from the ordinal, which runs 0 to 9.
         */
        fun valueOf(value: Int): NotificationType  {
            return when(value){
            1 -> FollowUser
            2 -> FriendRequest
            3 -> FriendAccepted
            4 -> LikeProfile
            5 -> BlockUser

            6 -> SharePost
            7 -> LikePost
            8 -> CommentOnPost
            9 -> NewMessage
            10 -> LikeCommentOnPost
            else -> LikePost
        }
        }
    }

}
