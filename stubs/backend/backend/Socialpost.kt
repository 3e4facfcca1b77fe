package backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** A post: ActivityType 1 text, 5 image, 8 video, 4 share (of [shareOf]); [on] is when it appears (later when scheduled). */
class Post(val id: String, val by: Int, val type: Int, val text: String, val itemData: String, val permission: Int,
           val commentsOn: Boolean, val on: Long, val shareOf: String = "", val file: String = "", val thumbnail: String = "",
           val lat: Double = 0.0, val lon: Double = 0.0, val placeId: Int = 0) {
    val hashtags = Regex("#([\\p{L}\\p{N}_]+)").findAll(text).map { it.groupValues[1].lowercase() }.toSet()
    val likes = mutableSetOf<Int>()
    val bookmarks = mutableSetOf<Int>()
    fun mentions(p: Person) = p.linkName.isNotEmpty() &&
        Regex("@([\\p{L}\\p{N}_.]+)").findAll(text).any { it.groupValues[1].trimEnd('.').equals(p.linkName, true) }
}

class PostState { val posts = LinkedHashMap<String, Post>() }
val Store.socialpost get() = area { PostState() }

/** className socialpost: posts (text, photo, video, shares), likes, bookmarks, and the post lists. */
object SocialpostCalls : Calls() {
    private val VIDEO = setOf("mp4", "3gp", "mov", "webm", "mkv", "avi", "m4v")

    init {
        on("socialpost_addPost") {
            val file = str("filename").trim()
            val thumb = str("thumbnail").trim()
            if (str("text").isBlank() && file.isEmpty()) throw Fail("Write something or add a photo or video.")
            if (listOf(file, thumb).any { it.isNotEmpty() && it !in store.files }) throw Fail("The file was not found. Please upload it again.")
            val type = when { file.isEmpty() -> 1; thumb.isNotEmpty() || file.substringAfterLast('.').lowercase() in VIDEO -> 8; else -> 5 }
            val item = JsonObject()
            if (file.isNotEmpty()) { item.addProperty("filename", file); item.add("fileData", fileData(store, file, json("fileData"))) }
            if (type == 8) { item.addProperty("thumbnail", thumb); item.addProperty("thumbnailFileData", fileData(store, thumb, json("thumbnailFileData")).toString()) }
            if ("serviceTypeId" in form) { item.addProperty("serviceTypeId", int("serviceTypeId")); item.addProperty("serviceId", str("serviceId")) }
            val now = store.now()
            val at = runCatching {
                LocalDateTime.parse(str("schedule_on"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                    .atZone(ZoneId.of(str("ZoneId", "UTC"))).toInstant().toEpochMilli()
            }.getOrDefault(0L)
            val p = Post(store.nextId("post").toString(), self.id, type, str("text"), item.toString(), int("permission", 2), !bool("disable_comments"),
                if (at > now) at + now % 1000 else now, file = file, thumbnail = thumb,
                lat = double("latitude"), lon = double("longitude"), placeId = int("place_id"))
            store.socialpost.posts[p.id] = p
            view(store, p, self)
        }
        on("socialpost_sharePost") {
            val p = post(this, str("activityId"))
            val original = if (p.shareOf.isEmpty()) p else store.socialpost.posts[p.shareOf] ?: throw Fail("This post is not available.")
            if (original.permission != 2) throw Fail("Only public posts can be reshared.")
            val share = Post(store.nextId("post").toString(), self.id, 4, str("comment"), original.itemData, int("permission", 2),
                !bool("disable_comments"), store.now(), shareOf = original.id)
            store.socialpost.posts[share.id] = share
            store.notify(original.by, self.id, 6, notice(store, original))
            null
        }
        on("socialpost_deletePost") {
            val p = store.socialpost.posts[str("postId")]
            if (p == null || p.by != self.id) throw Fail("This post can't be deleted.")
            store.socialpost.posts.remove(p.id)
            store.postcomment.comments.removeIf { it.post == p.id }
            null
        }
        on("socialpost_post") { view(store, post(this, str("activityId")), self) }
        on("socialpost_likePost") {
            val p = post(this, str("activityId"))
            if (p.likes.remove(self.id)) 0 else {
                p.likes.add(self.id)
                store.notify(p.by, self.id, 7, notice(store, p))
                1
            }
        }
        on("socialpost_bookmarkPost") { post(this, str("activityId")).bookmarks.add(self.id); 1 }
        on("socialpost_deletebookmarkPost") { store.socialpost.posts[str("activityId")]?.bookmarks?.remove(self.id); 0 }

        on("socialpost_stream") {
            val s = store.social
            latest(this) { it.by == self.id || s.follows(self.id, it.by) || s.friends(self.id, it.by) }
        }
        on("socialpost_wall") { val t = int("target_personId"); latest(this) { it.by == t } }
        on("socialpost_gallery") { val t = int("target_personId"); latest(this) { it.by == t && (it.type == 5 || it.type == 8) } }
        on("socialpost_bookmark") { val t = int("target_personId"); latest(this) { t in it.bookmarks } }
        on("socialpost_persontagged") {
            val t = store.person(int("target_personId")) ?: throw Fail("This profile is not available.")
            latest(this) { it.mentions(t) }
        }
        on("socialpost_hashtag_latests") { val tag = tag(this); latest(this) { tag in it.hashtags } }
        on("socialpost_trends") { trending(this) { it.type != 4 } }
        on("socialpost_hashtag_trends") { val tag = tag(this); trending(this) { tag in it.hashtags } }
    }

    /** A post the caller may see: own posts always; others' when not blocked, already out, and the audience admits the caller. */
    fun visible(store: Store, viewer: Person, p: Post): Boolean {
        if (p.by == viewer.id) return true
        val s = store.social
        if (store.person(p.by) == null || s.blocked(viewer.id, p.by) || p.on > System.currentTimeMillis()) return false
        return when (p.permission) { 3 -> s.friends(viewer.id, p.by); 5 -> s.follows(viewer.id, p.by); else -> true }
    }

    fun post(call: Call, id: String): Post =
        call.store.socialpost.posts[id]?.takeIf { visible(call.store, call.self, it) } ?: throw Fail("This post is not available.")

    /** Notification Data of a post: ActivityId, and the type and thumbnail (image name, or the caption) of what it shows. */
    fun notice(store: Store, p: Post): Map<String, Any?> {
        val shown = store.socialpost.posts[p.shareOf] ?: p
        return mapOf("ActivityId" to p.id, "ActivityType" to shown.type,
            "ThumbnailUrl" to when (shown.type) { 5 -> shown.file; 8 -> shown.thumbnail; else -> shown.text })
    }

    /** The PostInfo object as [viewer] sees [p]; a share carries its original as DataObject. */
    fun view(store: Store, p: Post, viewer: Person, inner: Boolean = false): Map<String, Any?> {
        val author = store.people[p.by]
        val posts = store.socialpost.posts.values
        val original = store.socialpost.posts[p.shareOf]?.takeIf { !inner && visible(store, viewer, it) }
        return linkedMapOf("ActivityId" to p.id, "ActivityType" to p.type, "CommentCount" to store.postcomment.comments.count { it.post == p.id },
            "CreatedOnDate" to Store.date(p.on), "CreatedOnDateTimeStamp" to p.on, "DataObject" to original?.let { view(store, it, viewer, true) },
            "Fullname" to (author?.fullName ?: ""), "IBookmarked" to if (viewer.id in p.bookmarks) 1 else 0,
            "ILiked" to if (viewer.id in p.likes) 1 else 0, "IShared" to if (posts.any { it.shareOf == p.id && it.by == viewer.id }) 1 else 0,
            "IsCommentEnabled" to p.commentsOn, "IsHidden" to false, "ItemData" to p.itemData, "LikeCount" to p.likes.size,
            "LinkName" to (author?.linkName ?: ""), "OnPersonId" to p.by, "Permission" to p.permission, "PersonId" to p.by,
            "ProfileImage" to (author?.profileImage ?: ""), "ShareCount" to posts.count { it.shareOf == p.id }, "Summary" to p.text,
            "Title" to "", "UpdatedOnDate" to Store.date(p.on))
    }

    private fun shown(call: Call, which: (Post) -> Boolean) =
        call.store.socialpost.posts.values.filter { which(it) && visible(call.store, call.self, it) }

    /** Newest first, paged by lastDate. */
    private fun latest(call: Call, which: (Post) -> Boolean) =
        shown(call, which).pageBefore(call.double("lastDate")) { it.on }.map { view(call.store, it, call.self) }

    /** Most likes + comments first, then the newest, paged by page (1-based). */
    private fun trending(call: Call, which: (Post) -> Boolean): List<Map<String, Any?>> {
        val comments = call.store.postcomment.comments.groupingBy { it.post }.eachCount()
        return shown(call, which).sortedWith(compareByDescending<Post> { it.likes.size + (comments[it.id] ?: 0) }.thenByDescending { it.on })
            .page(call.int("page", 1)).map { view(call.store, it, call.self) }
    }

    private fun tag(call: Call) = call.str("hashtag").trim().removePrefix("#").lowercase()

    /** The SF data of a stored file as sent (fileData, with "meta" for images), its missing keys filled from the file. */
    private fun fileData(store: Store, name: String, given: JsonElement?): JsonObject {
        val o = given?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val f = store.files[name] ?: return o
        if (!o.has("Filename")) o.addProperty("Filename", f.name)
        if (!o.has("Extension")) o.addProperty("Extension", f.ext)
        if (!o.has("Width")) o.addProperty("Width", f.width)
        if (!o.has("Height")) o.addProperty("Height", f.height)
        return o
    }

    override fun personDeleted(store: Store, person: Person) {
        val posts = store.socialpost.posts
        posts.values.removeIf { it.by == person.id }
        posts.values.forEach { it.likes.remove(person.id); it.bookmarks.remove(person.id) }
        store.postcomment.comments.removeIf { it.post !in posts }
    }
}
