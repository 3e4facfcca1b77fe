package backend

import com.google.gson.JsonElement
import com.google.gson.JsonParser

/** A failed call: answered as success=false with these texts. Code "0000-00000" makes the app log out. */
class Fail(message: String, val title: String = "", val code: String = "") : Exception(message)

/** One request to /Service.svc/Do (or the file server): its form fields, the state, and the signed-in caller. */
class Call(val store: Store, val form: Map<String, String>) {
    /** The caller, set from authToken for every call not declared open; null on open calls. */
    var me: Person? = null
    val self: Person get() = me ?: throw Fail("Please sign in again.", code = "0000-00000")

    fun str(key: String, default: String = "") = form[key] ?: default
    fun int(key: String, default: Int = 0) = form[key]?.trim()?.toDoubleOrNull()?.toInt() ?: default
    fun long(key: String, default: Long = 0) = form[key]?.trim()?.let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() } ?: default
    fun double(key: String, default: Double = 0.0) = form[key]?.trim()?.toDoubleOrNull() ?: default
    fun bool(key: String, default: Boolean = false) = form[key]?.trim()?.lowercase()?.let { it == "true" || it == "1" } ?: default
    /** A field that carries JSON text (fileData, rows, track, ...); null when absent or not JSON. */
    fun json(key: String): JsonElement? = form[key]?.let { runCatching { JsonParser.parseString(it) }.getOrNull() }
    /** The caller's person id as sent (Do adds it while signed in). */
    val personId get() = int("personId")
}

/**
 * The calls of one className. An area writes `object <Name>Calls : Calls() { init { on("method") { ... } } }` in its
 * own file and lists its className in [classes]. A handler returns the envelope's `data` (a Map, List, JsonElement,
 * number, string, boolean; null or Unit = no data) or throws [Fail].
 */
abstract class Calls {
    class Method(val open: Boolean, val run: Call.() -> Any?)
    val methods = HashMap<String, Method>()

    /** [open] = answered without a valid authToken (only the three sign-in calls). */
    protected fun on(methodName: String, open: Boolean = false, run: Call.() -> Any?) { methods[methodName] = Method(open, run) }

    /** Adds or overrides keys of a person object as [viewer] sees [person] (counters, IFollow, IFriend, ...). */
    open fun personKeys(store: Store, person: Person, viewer: Person?, view: MutableMap<String, Any?>) {}

    /** Drops what this area holds of a deleted account. */
    open fun personDeleted(store: Store, person: Person) {}

    companion object {
        /** className on the wire -> the object that answers it. Objects not written yet are skipped. */
        val classes = mapOf(
            "Authentication" to "backend.AuthenticationCalls", "Notification" to "backend.NotificationCalls",
            "System" to "backend.SystemCalls", "social" to "backend.SocialCalls", "socialpost" to "backend.SocialpostCalls",
            "postcomment" to "backend.PostcommentCalls", "search_" to "backend.SearchCalls", "Cups" to "backend.CupsCalls",
            "onstreet" to "backend.OnstreetCalls", "calorie" to "backend.CalorieCalls", "funrun" to "backend.FunrunCalls",
        )
        val all: Map<String, Calls> by lazy {
            classes.mapNotNull { (name, cls) ->
                runCatching { Class.forName(cls).getField("INSTANCE").get(null) as Calls }.getOrNull()?.let { name to it }
            }.toMap()
        }
    }
}

/** Newest first by [stamp], only items older than the cursor [lastDate] (0 = first page), [size] per page. */
fun <T> Iterable<T>.pageBefore(lastDate: Double, size: Int = 20, stamp: (T) -> Long): List<T> =
    filter { lastDate <= 0 || stamp(it) < lastDate }.sortedByDescending(stamp).take(size)

/** 1-based page [page] of [size] items. */
fun <T> List<T>.page(page: Int, size: Int = 20): List<T> = drop((maxOf(page, 1) - 1) * size).take(size)
