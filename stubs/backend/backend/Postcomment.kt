package backend

/** A comment on a post; [parent] is the thread's comment id for a reply, 0 for a thread. */
class Comment(val id: Long, val post: String, val parent: Long, val by: Int, val text: String, val on: Long) {
    val likes = mutableSetOf<Int>()
}

class CommentState { val comments = mutableListOf<Comment>() }
val Store.postcomment get() = area { CommentState() }

/** className postcomment: comment threads and replies on posts, their likes, and deleting them. */
object PostcommentCalls : Calls() {
    init {
        // Threads (parentId 0) or one thread's replies, newest first by lastDate. On the first thread page, a reply asked
        // for by target_commentId (opened from a notification) comes along when its thread is on that page.
        on("postcomment_list") {
            val p = SocialpostCalls.post(this, str("activityId"))
            val parent = long("parentId")
            val all = store.postcomment.comments.filter { it.post == p.id && !store.social.blocked(self.id, it.by) }
            val page = all.filter { it.parent == parent }.pageBefore(double("lastDate")) { it.on }
            val target = all.firstOrNull { c ->
                c.id == long("target_commentId") && c.parent != 0L && parent == 0L && double("lastDate") <= 0 && page.any { it.id == c.parent }
            }
            (listOfNotNull(target) + page).map { view(store, it, self) }
        }
        on("postcomment_add") {
            val p = SocialpostCalls.post(this, str("activityId"))
            if (!p.commentsOn) throw Fail("Comments are turned off for this post.")
            val text = str("comment").trim()
            if (text.isEmpty()) throw Fail("Write a comment first.")
            val parent = long("parentId")
            if (parent != 0L && store.postcomment.comments.none { it.id == parent && it.post == p.id }) throw Fail("This comment is no longer available.")
            val c = Comment(store.nextId("comment").toLong(), p.id, parent, self.id, text, store.now())
            store.postcomment.comments.add(c)
            store.notify(p.by, self.id, 8, SocialpostCalls.notice(store, p) + ("CommentId" to c.id))
            view(store, c, self)
        }
        on("postcomment_like") {
            val c = comment(this)
            if (c.likes.remove(self.id)) 0 else {
                c.likes.add(self.id)
                store.socialpost.posts[c.post]?.let { store.notify(c.by, self.id, 10, SocialpostCalls.notice(store, it) + ("CommentId" to c.id)) }
                1
            }
        }
        on("postcomment_delete") {
            val c = comment(this)
            if (c.by != self.id && store.socialpost.posts[c.post]?.by != self.id) throw Fail("You can only delete your own comments or comments on your posts.")
            store.postcomment.comments.removeIf { it.id == c.id || it.parent == c.id }
            1
        }
    }

    private fun comment(call: Call): Comment {
        val c = call.store.postcomment.comments.firstOrNull { it.id == call.long("commentId") }
        if (c == null || call.store.socialpost.posts[c.post]?.let { SocialpostCalls.visible(call.store, call.self, it) } != true)
            throw Fail("This comment is no longer available.")
        return c
    }

    /** The CommentInfo object as [viewer] sees [c]. */
    private fun view(store: Store, c: Comment, viewer: Person): Map<String, Any?> {
        val author = store.people[c.by]
        return linkedMapOf("ActivityId" to c.post, "Comment" to c.text, "CommentId" to c.id, "CreatedBy" to c.by,
            "CreatedOn" to Store.date(c.on), "CreatedOnDateTimeStamp" to c.on, "ILiked" to if (viewer.id in c.likes) 1 else 0,
            "LikeCount" to c.likes.size, "ParentCommentId" to c.parent, "ReplyCount" to store.postcomment.comments.count { it.parent == c.id },
            "PersonAvatar" to (author?.profileImage ?: ""), "PersonUsername" to (author?.linkName ?: ""))
    }

    override fun personDeleted(store: Store, person: Person) {
        val comments = store.postcomment.comments
        comments.removeIf { it.by == person.id }
        comments.forEach { it.likes.remove(person.id) }
        val ids = comments.map { it.id }.toSet()
        comments.removeIf { it.parent != 0L && it.parent !in ids }
    }
}
