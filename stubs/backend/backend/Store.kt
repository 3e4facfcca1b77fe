package backend

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.File
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass

/** A message the real service would e-mail or text: printed by main, read by tests through Backend.outbox. */
data class Mail(val to: String, val kind: String, val code: String, val text: String)

class Person(val id: Int, var username: String) {
    var email = if ('@' in username) username else ""
    var mobile = if ('@' in username) "" else username
    var firstName = ""; var lastName = ""; var nickName = ""; var linkName = ""
    var profileImage = ""; var about = ""; var homePage = ""
    var birthday = Store.NO_DATE; var gender = false; var lat = 0.0; var lon = 0.0
    var baseGroupId = 0; var baseGroupParentId = 0; var baseGroupTitle = ""
    var wizardState = 0; var culture = "en"; var address = mapOf<String, String>()
    var inviteCode = ""; var verified = false; var legendType = 0; var views = 0
    var active = true
    val fullName get() = "$firstName $lastName".trim()
}

class Session(val token: String, val personId: Int, val imei: String)
class Invitation(val id: Int, val by: Int, val email: String, var on: Long, var personId: Int = 0, var joinedOn: Long = 0)
class Notice(val id: Int, val to: Int, val who: Int, val type: Int, val data: Map<String, Any?>, val on: Long, var viewedOn: Long = 0)
class StoredFile(val name: String, val ext: String, val width: Int, val height: Int, val owner: Int, val bytes: ByteArray)

/** Everything the stand-in knows, one instance per running Backend. Access it only under synchronized(store). */
class Store(val seedDir: File) {
    val people = LinkedHashMap<Int, Person>()
    val sessions = HashMap<String, Session>()
    val loginCodes = HashMap<String, String>()            // lower-case username -> code
    val verifyCodes = HashMap<Int, Pair<Int, String>>()   // personId -> (code_type, code)
    val invitations = mutableListOf<Invitation>()
    val notices = mutableListOf<Notice>()
    val pushRegistrations = LinkedHashMap<String, Triple<Int, String, String>>() // playerId -> (person, playerId, token)
    val uploads = HashMap<String, ByteArray>()             // UF temporary name -> bytes
    val files = HashMap<String, StoredFile>()              // "<Filename>.<Extension>" -> file
    /** Write-only records kept for inspection: group suggestions, reports, feedback, user actions. */
    val records = mutableListOf<Map<String, Any?>>()
    val outbox = CopyOnWriteArrayList<Mail>()
    var onMail: (Mail) -> Unit = {}

    private val counters = HashMap<String, Int>()
    private val seeds = HashMap<String, JsonElement>()
    private val areaStates = HashMap<KClass<*>, Any>()
    private var lastStamp = 0L
    private val random = SecureRandom()

    /** Next id of a kind, the first being [first]. */
    fun nextId(kind: String, first: Int = 1): Int = ((counters[kind] ?: (first - 1)) + 1).also { counters[kind] = it }

    /** Epoch milliseconds, strictly increasing, so that paging cursors never tie. */
    fun now(): Long = maxOf(System.currentTimeMillis(), lastStamp + 1).also { lastStamp = it }

    fun code(digits: Int = 5): String = (0 until digits).joinToString("") { if (it == 0) "${1 + random.nextInt(9)}" else "${random.nextInt(10)}" }
    fun token(): String = (1..32).joinToString("") { "0123456789abcdef"[random.nextInt(16)].toString() }

    fun mail(to: String, kind: String, code: String, text: String) = Mail(to, kind, code, text).also { outbox.add(it); onMail(it) }

    /** A seed file (stubs/backend/seed/<name>), parsed once. */
    fun seed(name: String): JsonElement = seeds.getOrPut(name) { JsonParser.parseString(File(seedDir, name).readText()) }

    /** State an area keeps for itself, made on first use: `val Store.social get() = area { SocialState() }`. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> area(type: KClass<T>, make: () -> T): T = areaStates.getOrPut(type, make) as T
    inline fun <reified T : Any> area(noinline make: () -> T): T = area(T::class, make)

    fun person(id: Int): Person? = people[id]?.takeIf { it.active }
    fun personByUsername(username: String) = people.values.firstOrNull { it.username.equals(username.trim(), true) }
    fun personByLinkName(linkName: String) = people.values.firstOrNull { it.linkName.isNotEmpty() && it.linkName.equals(linkName.trim(), true) }

    fun notify(to: Int, who: Int, type: Int, data: Map<String, Any?>) {
        if (to != who) notices.add(Notice(nextId("notice"), to, who, type, data, now()))
    }

    /** The PersonInfo object (every key the app reads), as [viewer] sees [p]; areas add their keys through Calls.personKeys. */
    fun personView(p: Person, viewer: Person?): MutableMap<String, Any?> = linkedMapOf<String, Any?>(
        "PersonId" to p.id, "Username" to p.username, "Email" to p.email, "Mobile" to p.mobile,
        "FirstName" to p.firstName, "LastName" to p.lastName, "Fullname" to p.fullName, "NickName" to p.nickName,
        "DisplayName" to p.fullName.ifEmpty { p.linkName }, "LinkName" to p.linkName, "ProfileImage" to p.profileImage,
        "AboutMe" to p.about, "HomePage" to p.homePage, "Birthday" to p.birthday, "Gender" to p.gender,
        "Lat" to p.lat, "Lon" to p.lon, "BaseGroupId" to p.baseGroupId, "BaseGroupParentId" to p.baseGroupParentId,
        "BaseGroupTitle" to p.baseGroupTitle, "RegisterWizardState" to p.wizardState,
        "FollowerCount" to 0, "FollowingCount" to 0, "FriendCount" to 0, "Likes" to 0, "Views" to p.views,
        "IFollow" to false, "ILike" to false, "IFriend" to 9,
        "InviteCode" to p.inviteCode, "NationalCode" to "", "LegendType" to p.legendType, "Verified" to p.verified,
    ).also { view -> Calls.all.values.forEach { it.personKeys(this, p, viewer, view) } }

    companion object {
        const val NO_DATE = "0001-01-01T00:00:00"
        private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC)
        /** Server date-time text (UTC, no zone) of epoch milliseconds; 0 = not set. */
        fun date(millis: Long): String = if (millis <= 0) NO_DATE else dateFormat.format(Instant.ofEpochMilli(millis))
    }
}
