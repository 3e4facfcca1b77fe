package backend

/** A relation from one person to another (follow, profile like, friend request, friendship, block), stamped for paging. */
class Rel(val from: Int, val to: Int, val on: Long)

class SocialState {
    val follows = mutableListOf<Rel>()
    val likes = mutableListOf<Rel>()
    val requests = mutableListOf<Rel>()   // pending friend requests, from = the requester
    val friends = mutableListOf<Rel>()    // from = the requester, to = who accepted
    val blocks = mutableListOf<Rel>()     // from = the blocker
    fun has(list: List<Rel>, from: Int, to: Int) = list.any { it.from == from && it.to == to }
    fun follows(a: Int, b: Int) = has(follows, a, b)
    fun friends(a: Int, b: Int) = has(friends, a, b) || has(friends, b, a)
    fun blocked(a: Int, b: Int) = has(blocks, a, b) || has(blocks, b, a)
    val all get() = listOf(follows, likes, requests, friends, blocks)
}
val Store.social get() = area { SocialState() }

/** className social: follows, profile likes, friend requests and friendships, blocks, and their lists. */
object SocialCalls : Calls() {
    init {
        on("social_followProfile") {
            val t = target(this)
            if (!store.social.follows(self.id, t.id)) {
                store.social.follows.add(Rel(self.id, t.id, store.now()))
                store.notify(t.id, self.id, 1, emptyMap())
            }
            null
        }
        on("social_unfollowProfile") { store.social.follows.removeIf { it.from == self.id && it.to == int("target_personId") }; null }
        on("social_likeProfile") {
            val t = target(this)
            if (!store.social.has(store.social.likes, self.id, t.id)) {
                store.social.likes.add(Rel(self.id, t.id, store.now()))
                store.notify(t.id, self.id, 4, emptyMap())
            }
            null
        }
        on("social_unLikeProfile") { store.social.likes.removeIf { it.from == self.id && it.to == int("target_personId") }; null }
        on("social_addAsFriendProfile") {
            val t = target(this)
            val s = store.social
            when {
                s.friends(self.id, t.id) || s.has(s.requests, self.id, t.id) -> {}
                s.has(s.requests, t.id, self.id) -> accept(this, t)   // they asked first: this makes the friendship
                else -> { s.requests.add(Rel(self.id, t.id, store.now())); store.notify(t.id, self.id, 2, emptyMap()) }
            }
            null
        }
        on("social_acceptAsFriendProfile") {
            val t = store.person(int("target_personId"))
            if (t == null || !store.social.has(store.social.requests, t.id, self.id)) throw Fail("This friend request is no longer available.")
            accept(this, t)
            null
        }
        // Removes a friendship, a pending request either way, or my block on the person (the app's only way to unblock).
        on("social_removeAsFriendProfile") {
            val me = self.id
            val t = int("target_personId")
            val s = store.social
            listOf(s.friends, s.requests).forEach { list -> list.removeIf { it.from == me && it.to == t || it.from == t && it.to == me } }
            s.blocks.removeIf { it.from == me && it.to == t }
            null
        }
        on("social_blockProfile") {
            val t = store.person(int("target_personId"))?.takeIf { it.id != self.id } ?: throw Fail("This profile is not available.")
            val s = store.social
            if (!s.has(s.blocks, self.id, t.id)) {
                listOf(s.follows, s.likes, s.requests, s.friends).forEach { list ->
                    list.removeIf { it.from == self.id && it.to == t.id || it.from == t.id && it.to == self.id }
                }
                s.blocks.add(Rel(self.id, t.id, store.now()))
                store.notify(t.id, self.id, 5, emptyMap())
            }
            null
        }

        // Lists: rows are the shown person's keys; `key` names the field the app reads the shown person's id from.
        on("social_profileFollowers") { val t = int("target_personId"); rows(this, store.social.follows.filter { it.to == t }, t, "ActionBy") { it.from } }
        on("social_profileFollowings") { val t = int("target_personId"); rows(this, store.social.follows.filter { it.from == t }, t, "PersonId") { it.to } }
        on("social_profileLikers") { val t = int("target_personId"); rows(this, store.social.likes.filter { it.to == t }, t, "ActionBy") { it.from } }
        on("social_profileFriends") {
            val t = int("target_personId")
            rows(this, store.social.friends.filter { it.from == t || it.to == t }, t, "PersonId") { if (it.from == t) it.to else it.from }
        }
        on("social_profileFriendRequests") { rows(this, store.social.requests.filter { it.to == self.id }, self.id, "PersonId") { it.from } }
        on("social_profileBlocks") { rows(this, store.social.blocks.filter { it.from == self.id }, self.id, "ActionBy") { it.to } }
    }

    private val ROW = setOf("PersonId", "LinkName", "DisplayName", "Fullname", "ProfileImage", "Gender", "BaseGroupTitle", "Verified",
        "IFollow", "ILike", "IFriend")

    /** A person other than the caller, who is there and not blocked either way. */
    private fun target(call: Call): Person {
        val t = call.store.person(call.int("target_personId"))
        if (t == null || t.id == call.self.id || call.store.social.blocked(call.self.id, t.id)) throw Fail("This profile is not available.")
        return t
    }

    private fun accept(call: Call, requester: Person) {
        val s = call.store.social
        s.requests.removeIf { it.from == requester.id && it.to == call.self.id || it.from == call.self.id && it.to == requester.id }
        s.friends.add(Rel(requester.id, call.self.id, call.store.now()))
        call.store.notify(requester.id, call.self.id, 3, emptyMap())
    }

    private fun rows(call: Call, rels: List<Rel>, owner: Int, key: String, shown: (Rel) -> Int): List<Map<String, Any?>> {
        val store = call.store
        return rels.filter { store.person(it.from) != null && store.person(it.to) != null }.pageBefore(call.double("lastDate")) { it.on }.map { r ->
            store.personView(store.person(shown(r))!!, call.self).filterKeys { it in ROW }.toMutableMap().also {
                it[key] = shown(r)
                it[if (key == "PersonId") "ActionBy" else "PersonId"] = owner
                it["CreatedOn"] = Store.date(r.on)
                it["CreatedOnTimeStamp"] = r.on
            }
        }
    }

    override fun personKeys(store: Store, person: Person, viewer: Person?, view: MutableMap<String, Any?>) {
        val s = store.social
        val id = person.id
        val v = viewer?.id ?: 0
        fun count(list: List<Rel>, test: (Rel) -> Boolean) = list.count { test(it) && store.person(it.from) != null && store.person(it.to) != null }
        view["FollowerCount"] = count(s.follows) { it.to == id }
        view["FollowingCount"] = count(s.follows) { it.from == id }
        view["FriendCount"] = count(s.friends) { it.from == id || it.to == id }
        view["Likes"] = count(s.likes) { it.to == id }
        view["IFollow"] = s.follows(v, id)
        view["ILike"] = s.has(s.likes, v, id)
        view["IFriend"] = if (s.friends(v, id)) 1 else if (s.has(s.requests, v, id)) 0 else 9
    }

    override fun personDeleted(store: Store, person: Person) {
        store.social.all.forEach { list -> list.removeIf { it.from == person.id || it.to == person.id } }
    }
}
