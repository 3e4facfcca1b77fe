/*
 * Holds an on-street sports state: players' linked sports, teams, matches, cups, participant
 * requests, news, comments and follows, built by seed from seed/onstreet.json. OnstreetCalls
 * registers one handler per call name; each handler reads form fields, checks rights through
 * lookup helpers that throw Fail, changes the state and returns map views. For cups, slots derives
 * groups and knock-out pairs from the cup's info. publish stores the creator's first-round
 * arrangement and then schedule creates the missing matches. Setting a match result schedules its
 * cup again, so that winners move on. personDeleted removes a person's sports, follows,
 * memberships, pending requests and comments.
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Period
import java.time.ZoneOffset
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** A team: its [admins] (the owner first) manage it, its [members] play for it. */
class OsTeam(val id: Int, val owner: Int, val sport: Int, val fullName: String, val uniqueName: String, val charName: String,
             val gender: Int, val private: Boolean, val lat: Double, val lon: Double, val about: String, var logo: String,
             val inviteCode: String, val on: Long) {
    val admins = mutableSetOf(owner)
    val members = mutableSetOf(owner)
}

/** A cup: its settings under the OSCupInfo keys ([info], from the seed); [arrangement] = the first round as published. */
class OsCup(val id: Int, val by: Int, val info: JsonObject, val on: Long, val deadline: Long, val start: Long, val end: Long,
            val inviteCode: String) {
    var logo = info["Logo"]?.asString ?: ""
    var published = false
    val arrangement = LinkedHashMap<Int, List<Int>>()   // first-round group id -> participant ids in slot order
    fun i(key: String) = info[key]?.asInt ?: 0
    val type get() = i("ParticipantType")
    val competition get() = i("CompetitionType")       // 0 league, 1 knock-out, 2 groups then knock-out (as OSCupInfo reads it)
}

/** A match between two players or two teams ([type] 1 or 2); cup matches carry their cup and group. Result 0 = none yet. */
class OsMatch(val id: Int, val by: Int, val type: Int, val a: Int, val b: Int, val sport: Int, val at: Long, val lat: Double,
              val lon: Double, val private: Boolean, val on: Long, val cup: Int = 0, val group: Int = 0) {
    var result = 0; var pointsA = 0.0; var pointsB = 0.0
}

/** [participant] (a person or team, by [participantType]) asked into a team (1), cup (2) or match (3). */
class OsRequest(val id: Long, val by: Int, val participant: Int, val participantType: Int, val targetType: Int, val target: Int,
                val on: Long, var status: Int = OnstreetCalls.CREATED, var changedOn: Long = 0)

/** A news item or a comment on a match (1), team (2) or cup (3). */
class OsText(val id: Long, val by: Int, val targetType: Int, val target: Int, var text: String, val on: Long)

class OnstreetState {
    val sports = HashMap<Pair<Int, Int>, List<Int>>()   // (1 player / 2 team, id) -> sport ids; a person with sports is registered
    val teams = LinkedHashMap<Int, OsTeam>()
    val cups = LinkedHashMap<Int, OsCup>()
    val matches = LinkedHashMap<Int, OsMatch>()
    val requests = mutableListOf<OsRequest>()
    val news = mutableListOf<OsText>()
    val comments = mutableListOf<OsText>()
    val follows = mutableSetOf<Triple<Int, Int, Int>>()   // (person, target type, target id)
}
val Store.onstreet get() = area { OnstreetCalls.seed(this) }

/**
 * className onstreet: on-street players (linked sports), teams, matches and their invitations, cups (seeded or new)
 * with their participants and group arrangement, news, comments, followers, and nearby search.
 */
object OnstreetCalls : Calls() {
    const val PLAYER = 1; const val TEAM = 2
    const val CREATED = 1; const val ACCEPTED = 3; const val REJECTED = 4
    private const val DAY = 86_400_000L
    private val GROUP_SPORTS = setOf(2100000, 2600000)
    private val Call.os get() = store.onstreet
    private val Call.pageNo get() = int("page_number", 1)

    init {
        on("onstreet_register_person") { link(this, PLAYER, self.id); null }
        on("onstreet_linkedSports_add") {
            val (type, id) = int("targetType") to int("targetId")
            when (type) {
                PLAYER -> if (id != self.id) throw Fail("You can only choose your own sports.")
                TEAM -> if (self.id !in team(this, id).admins) throw Fail("Only the team's admins can change its sports.")
                else -> throw Fail("Sports can be linked to players and teams only.")
            }
            link(this, type, id); null
        }
        on("onstreet_linkedSports") {
            if (pageNo > 1) emptyList() else (os.sports[int("targetType") to int("targetId")] ?: emptyList()).mapNotNull { sport(store, it) }
        }

        // Nearby: by name, nearest first, from the coordinates sent or else the caller's home position.
        on("onstreet_nearby_players") {
            val people = os.sports.filter { it.key.first == PLAYER && it.value.isNotEmpty() && it.key.second != self.id }.keys
                .mapNotNull { store.person(it.second) }.filter { !store.social.blocked(self.id, it.id) }
            nearby(people, { listOf(it.fullName.ifEmpty { it.linkName }, it.linkName) }, { it.lat to it.lon }, { it.id }, 3) {
                sportTitles(store, PLAYER, it.id)
            }
        }
        on("onstreet_nearby_teams") {
            nearby(os.teams.values.filter { !it.private || self.id in it.members }, { listOf(it.fullName, it.uniqueName) }, { it.lat to it.lon },
                { it.id }, 1) { sportTitles(store, TEAM, it.id) }
        }
        on("onstreet_nearby_cups") {
            val cups = os.cups.values.filter { !it.info["IsPrivate"].asBoolean || inCup(store, it, self.id) }
            mapOf("participant" to nearby(cups, { listOf(it.info["Title"].asString) }, { it.info["Lat"].asDouble to it.info["Lon"].asDouble },
                { it.id }, 2) { sport(store, it.i("SportId"))?.get("Title")?.asString ?: "" })
        }

        // Teams
        on("onstreet_team_unique_name_exist") { mapOf("Exist" to (teamNamed(this, str("uniqueName")) != null)) }
        on("onstreet_create_new_team") {
            val sport = sportOf(this)
            val full = text("fullName", 3, 40, "team name"); val unique = text("uniqueName", 3, 30, "unique name")
            val short = text("charName", 2, 5, "short name")
            if (teamNamed(this, unique) != null) throw Fail("The unique name $unique is already taken.")
            val logo = str("logo").trim().also { if (it.isNotEmpty()) logo(this) }
            // The app's limits (integers os_team_*): fewer than 3 inactive and 5 active teams of one's own.
            val owned = os.teams.values.filter { it.owner == self.id }
            val inactive = owned.count { inactive(store, it) }
            if (inactive >= 3 || owned.size - inactive >= 5) throw Fail("You have reached the number of teams you can create.", "Team limit reached")
            val t = OsTeam(store.nextId("osteam", 101), self.id, sport, full, unique, short, int("gender"), bool("isPrivate"),
                double("latitude"), double("longitude"), str("about").trim(), logo, store.code(8), store.now())
            os.teams[t.id] = t
            os.sports[TEAM to t.id] = listOf(sport)
            teamView(store, t, self)
        }
        on("onstreet_team_update_logo") {
            val t = team(this, int("teamId"))
            if (self.id !in t.admins) throw Fail("Only the team's admins can change its logo.", "Not allowed")
            t.logo = logo(this); null
        }
        on("onstreet_team") { teamView(store, team(this, int("teamId")), self) }
        on("onstreet_person_teams") { val p = int("player_id"); teams(this) { p in it.members } }
        on("onstreet_person_teams_as_owner") { val p = int("player_id"); teams(this) { it.owner == p } }

        // Matches: a new one invites side B (a participant request), which accepts or rejects it.
        on("onstreet_create_new_match") {
            val sport = sportOf(this)
            val type = if (sport(store, sport)!!["ParentId"].asInt in GROUP_SPORTS) TEAM else PLAYER
            val (a, b) = int("participantAId") to int("participantBId")
            if (type == TEAM) {
                if (self.id !in team(this, a).members) throw Fail("Choose one of your teams.")
                if (team(this, b).id == a) throw Fail("A team can't play against itself.")
            } else {
                if (a != self.id) throw Fail("You can only create matches you play in.")
                if (b == a || store.person(b) == null) throw Fail("This player is not available.")
            }
            val at = runCatching {
                LocalDateTime.of(int("dateYear"), int("dateMonth"), int("dateDay"), int("dateHH"), int("dateMM"))
                    .toInstant(ZoneOffset.UTC).toEpochMilli()
            }.getOrNull() ?: throw Fail("Choose the date and time of the match.")
            if (at <= System.currentTimeMillis()) throw Fail("The match time has already passed.")
            val m = OsMatch(store.nextId("osmatch", 1001), self.id, type, a, b, sport, at, double("latitude"), double("longitude"),
                bool("isPrivate"), store.now())
            os.matches[m.id] = m
            os.requests.add(OsRequest(store.nextId("osrequest").toLong(), self.id, b, type, 3, m.id, store.now()))
            matchView(store, m, self)
        }
        on("onstreet_match") { matchView(store, match(this, int("matchId")), self) }
        on("onstreet_person_matches") { val p = int("player_id"); matches(this) { involved(store, it, p) } }
        on("onstreet_team_matches") { val t = int("teamId"); matches(this) { it.type == TEAM && (it.a == t || it.b == t) } }
        on("onstreet_cup_matches") { val c = int("cupId"); matches(this) { it.cup == c } }
        on("onstreet_match_set_result") {
            val m = match(this, int("matchId"))
            if (m.by != self.id) throw Fail("Only the match's creator can set its result.")
            if (m.result != 0) throw Fail("The result of this match is already set.")
            if (status(store, m) != ACCEPTED) throw Fail("The match has not been accepted yet.")
            if (m.at > System.currentTimeMillis()) throw Fail("The match has not started yet.")
            val (a, b) = double("result_point_a") to double("result_point_b")
            if (int("result") != if (a > b) 1 else if (a < b) 2 else 3) throw Fail("The result does not match the scores.")
            m.result = int("result"); m.pointsA = a; m.pointsB = b
            os.cups[m.cup]?.let { schedule(store, it) }
            null
        }
        on("onstreet_person_statics") {
            val p = int("personId").takeIf { it > 0 } ?: self.id
            val teams = os.teams.values.filter { p in it.members }.sortedByDescending { it.on }.take(5).map { teamView(store, it, self) }
            mapOf("Teams" to teams, "Matches" to shown(this) { involved(store, it, p) }.take(5).map { matchView(store, it, self) })
        }

        // Cups (seeded or new): the caller's cups are the pinned public ones and those they run, follow or play in.
        on("onstreet_cup") { cupView(store, cup(this, int("cupId")), self) }
        on("onstreet_person_cups") {
            val p = int("player_id").takeIf { it > 0 } ?: self.id
            os.cups.values.filter {
                it.i("ParentCupId") == int("parentCupId") && (it.info["IsPinned"].asBoolean && !it.info["IsPrivate"].asBoolean || inCup(store, it, p))
            }.sortedWith(compareByDescending<OsCup> { it.info["IsPinned"].asBoolean }.thenByDescending { it.start })
                .page(pageNo).map { cupView(store, it, self) }
        }
        // A new cup from the wizard: one league group of 8, run by the caller, unpublished until its groups are arranged.
        on("onstreet_create_new_cup") {
            val sport = sportOf(this)
            val title = text("title", 1, 60, "cup name")
            val start = runCatching { LocalDate.parse(str("startDate")).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() }
                .getOrNull() ?: throw Fail("Choose the start date of the cup.")
            val info = Gson().toJsonTree(mapOf("Title" to title, "Description" to str("about").trim(), "SportId" to sport,
                "ParentCupId" to 0, "IsPrivate" to false, "IsPinned" to false, "IsCollectionOfTrophies" to false,
                "Lat" to double("latitude"), "Lon" to double("longitude"), "Gender" to int("gender"), "MaxParticipantCount" to 8,
                "GroupCount" to 1, "QualifiedParticipantPerGroup" to 0, "MatchRoundInGroups" to 1, "MatchRoundInKnockout" to 0,
                "MatchRoundInFinal" to 0, "CompetitionType" to 0, "Logo" to str("logo").trim().also { if (it.isNotEmpty()) logo(this) },
                "ParticipantType" to if (sport(store, sport)!!["ParentId"].asInt in GROUP_SPORTS) TEAM else PLAYER)).asJsonObject
            val c = OsCup(store.nextId("oscup", 501), self.id, info, store.now(), start - DAY, start, 0, store.code(8))
            os.cups[c.id] = c
            cupView(store, c, self)
        }
        on("onstreet_cup_update_logo") {
            val c = cup(this, int("cupId"))
            if (c.by != self.id) throw Fail("Only the cup's creator can change its logo.", "Not allowed")
            c.logo = logo(this); null
        }
        // Read without rows; with rows (the creator's arrangement of the first round) it publishes the cup.
        on("onstreet_cup_group_standing") {
            val c = cup(this, int("cupId"))
            if ("rows" in form) { publish(this, c); null } else standing(store, c)
        }

        // Participant requests
        on("onstreet_participants_request") { requestView(request(this)) }
        on("onstreet_participants_requests_by_target") {
            requests(this) { it.targetType == int("targetType") && it.target == int("targetId") && it.status != REJECTED }
        }
        on("onstreet_participants_requests_by_participant") {
            requests(this) { it.participantType == int("participantType") && it.participant == int("participantId") }
        }
        on("onstreet_participants_requests_by_person") { requests(this) { answers(store, self.id, it) } }
        on("onstreet_participants_request_accept") { answer(this, ACCEPTED) }
        on("onstreet_participants_request_reject") { answer(this, REJECTED) }

        // Followers, news and comments on a match (1), team (2) or cup (3)
        on("onstreet_followers_add") {
            target(store, int("targetType"), int("targetId"))
            os.follows.add(Triple(self.id, int("targetType"), int("targetId"))); null
        }
        on("onstreet_followers_delete") { os.follows.remove(Triple(self.id, int("targetType"), int("targetId"))); null }

        on("onstreet_news_match") { texts(this, os.news, 1, int("matchId")) }
        on("onstreet_news_team") { texts(this, os.news, 2, int("teamId")) }
        on("onstreet_news_cup") { texts(this, os.news, 3, int("cupId")) }
        on("onstreet_news_followings") {
            val p = int("playerId").takeIf { it > 0 } ?: self.id
            os.news.filter { n ->
                Triple(p, n.targetType, n.target) in os.follows || when (n.targetType) {
                    1 -> os.matches[n.target]?.let { involved(store, it, p) } == true
                    2 -> os.teams[n.target]?.members?.contains(p) == true
                    else -> os.cups[n.target]?.let { inCup(store, it, p) } == true
                }
            }.sortedByDescending { it.on }.page(pageNo).map { textView(store, it, true) }
        }
        on("onstreet_news_add") {
            val (type, id) = int("targetType") to int("targetId")
            if (!admin(store, self.id, type, id)) throw Fail("Only the ${kind(type)}'s admins can post news.")
            val n = OsText(store.nextId("osnews").toLong(), self.id, type, id, said(this, "description"), store.now())
            os.news.add(n)
            textView(store, n, true)
        }
        on("onstreet_news_edit") { val n = own(this, os.news, "newsId"); n.text = said(this, "description"); textView(store, n, true) }
        on("onstreet_news_delete") { os.news.remove(own(this, os.news, "newsId")); null }

        on("onstreet_comments_match") { texts(this, os.comments, 1, int("matchId")) }
        on("onstreet_comments_team") { texts(this, os.comments, 2, int("teamId")) }
        on("onstreet_comments_cup") { texts(this, os.comments, 3, int("cupId")) }
        on("onstreet_comments_add") {
            val (type, id) = int("targetType") to int("targetId")
            target(store, type, id)
            val c = OsText(store.nextId("oscomments").toLong(), self.id, type, id, said(this, "comment"), store.now())
            os.comments.add(c)
            textView(store, c, false)
        }
        on("onstreet_comments_delete") { os.comments.remove(own(this, os.comments, "commentId")); null }
    }

    // ---- lookups and rules

    fun sport(store: Store, id: Int): JsonObject? =
        store.seed("sports.json").asJsonArray.map { it.asJsonObject }.firstOrNull { it["BaseGroupsId"].asInt == id }
    private fun sportOf(call: Call) = call.int("sportId").takeIf { sport(call.store, it) != null } ?: throw Fail("Choose a sport.")
    private fun sportTitles(store: Store, type: Int, id: Int) =
        store.onstreet.sports[type to id].orEmpty().mapNotNull { sport(store, it)?.get("Title")?.asString }.joinToString(", ")

    /** sport_ids "3,7,12" replace the sports of (type, id); the app always sends the whole choice. */
    private fun link(call: Call, type: Int, id: Int) {
        val ids = call.str("sport_ids").split(',').mapNotNull { it.trim().toIntOrNull() }.distinct()
        if (ids.isEmpty()) throw Fail("Choose at least one sport.")
        if (ids.any { sport(call.store, it) == null }) throw Fail("One of these sports is not available.")
        call.os.sports[type to id] = ids
    }

    private fun team(call: Call, id: Int) = call.os.teams[id] ?: throw Fail("This team is not available.")
    private fun cup(call: Call, id: Int) = call.os.cups[id] ?: throw Fail("This cup is not available.")
    private fun match(call: Call, id: Int) = call.os.matches[id] ?: throw Fail("This match is not available.")
    private fun teamNamed(call: Call, name: String) = call.os.teams.values.firstOrNull { it.uniqueName.equals(name.trim(), true) }
    private fun kind(type: Int) = when (type) { 1 -> "match"; 2 -> "team"; else -> "cup" }
    private fun target(store: Store, type: Int, id: Int): Any = when (type) {
        1 -> store.onstreet.matches[id]; 2 -> store.onstreet.teams[id]; 3 -> store.onstreet.cups[id]; else -> null
    } ?: throw Fail("This ${kind(type)} is not available.")
    /** Match creator, team admin, cup creator. */
    private fun admin(store: Store, p: Int, type: Int, id: Int) = when (val t = target(store, type, id)) {
        is OsMatch -> t.by == p; is OsTeam -> p in t.admins; is OsCup -> t.by == p; else -> false
    }
    private fun targetName(store: Store, type: Int, id: Int): String = when (val t = runCatching { target(store, type, id) }.getOrNull()) {
        is OsTeam -> t.fullName
        is OsCup -> t.info["Title"].asString
        is OsMatch -> listOf(t.a, t.b).joinToString(" vs ") { side -> sideName(store, t.type, side) }
        else -> ""
    }
    private fun sideName(store: Store, type: Int, id: Int) =
        if (type == TEAM) store.onstreet.teams[id]?.fullName ?: "" else store.people[id]?.let { it.fullName.ifEmpty { it.linkName } } ?: ""

    private fun logo(call: Call) = call.str("logo").trim().takeIf { it in call.store.files }
        ?: throw Fail("The logo was not found. Please upload it again.", "Logo")
    private fun Call.text(key: String, min: Int, max: Int, what: String) =
        str(key).trim().also { if (it.length !in min..max) throw Fail("The $what must have $min to $max characters.") }
    private fun said(call: Call, key: String) = call.str(key).trim().ifEmpty { throw Fail("Write something first.") }

    /** [p] plays in [m] (as the player, or a member of one of its teams) or created it. */
    private fun involved(store: Store, m: OsMatch, p: Int) = m.by == p ||
        if (m.type == TEAM) listOf(m.a, m.b).any { store.onstreet.teams[it]?.members?.contains(p) == true } else p == m.a || p == m.b
    /** [p] runs or follows [c], or takes part (in person or through a team) with a request not rejected. */
    private fun inCup(store: Store, c: OsCup, p: Int) = c.by == p || Triple(p, 3, c.id) in store.onstreet.follows ||
        store.onstreet.requests.any { r ->
            r.targetType == 2 && r.target == c.id && r.status != REJECTED &&
                (if (r.participantType == TEAM) store.onstreet.teams[r.participant]?.members?.contains(p) == true else r.participant == p)
        }
    /** [p] may answer [r]: the invited player, or an admin of the invited team. */
    private fun answers(store: Store, p: Int, r: OsRequest) =
        if (r.participantType == TEAM) store.onstreet.teams[r.participant]?.admins?.contains(p) == true else r.participant == p
    private fun status(store: Store, m: OsMatch) =
        if (m.cup > 0) ACCEPTED else store.onstreet.requests.lastOrNull { it.targetType == 3 && it.target == m.id }?.status ?: ACCEPTED
    private fun lastPlayed(store: Store, team: Int) =
        store.onstreet.matches.values.filter { it.type == TEAM && (it.a == team || it.b == team) && it.result > 0 }.maxOfOrNull { it.at } ?: 0L
    /** No match played, or the last one 6 months or more ago (os_team_inactive_less_than_months_max). */
    private fun inactive(store: Store, t: OsTeam): Boolean {
        val last = lastPlayed(store, t.id).takeIf { it > 0 } ?: return true
        return Period.between(LocalDate.ofInstant(Instant.ofEpochMilli(last), ZoneOffset.UTC), LocalDate.now(ZoneOffset.UTC)).toTotalMonths() >= 6
    }

    private fun request(call: Call) = call.os.requests.firstOrNull { it.id == call.long("participantRequestId") }
        ?: throw Fail("This request is not available.")
    private fun answer(call: Call, status: Int): Any? {
        val r = request(call)
        if (!answers(call.store, call.self.id, r)) throw Fail("Only the invited side can answer this request.")
        if (r.status != CREATED) throw Fail("This request has already been answered.")
        r.status = status; r.changedOn = call.store.now()
        if (status == ACCEPTED && r.targetType == 1 && r.participantType == PLAYER) call.os.teams[r.target]?.members?.add(r.participant)
        return null
    }

    /** A news item or comment the caller wrote, or one on a target the caller administers. */
    private fun own(call: Call, list: List<OsText>, key: String): OsText {
        val t = list.firstOrNull { it.id == call.long(key) } ?: throw Fail("This item is no longer available.")
        if (t.by != call.self.id && !admin(call.store, call.self.id, t.targetType, t.target)) throw Fail("You can only change your own posts.")
        return t
    }

    // ---- lists

    private fun texts(call: Call, list: List<OsText>, type: Int, id: Int) =
        list.filter { it.targetType == type && it.target == id }.sortedByDescending { it.on }.page(call.pageNo)
            .map { textView(call.store, it, list === call.os.news) }
    private fun teams(call: Call, which: (OsTeam) -> Boolean) =
        call.os.teams.values.filter(which).sortedByDescending { it.on }.page(call.pageNo).map { teamView(call.store, it, call.self) }
    /** Matches the caller may see (public, or private ones they are in), latest first. */
    private fun shown(call: Call, which: (OsMatch) -> Boolean) =
        call.os.matches.values.filter { which(it) && (!it.private || involved(call.store, it, call.self.id)) }.sortedByDescending { it.at }
    private fun matches(call: Call, which: (OsMatch) -> Boolean) = shown(call, which).page(call.pageNo).map { matchView(call.store, it, call.self) }
    private fun requests(call: Call, which: (OsRequest) -> Boolean) =
        call.os.requests.filter(which).sortedByDescending { it.on }.page(call.pageNo).map { requestView(it) }

    private fun <T> Call.nearby(items: Collection<T>, names: (T) -> List<String>, at: (T) -> Pair<Double, Double>, id: (T) -> Int, type: Int,
                                sports: (T) -> String): List<Map<String, Any?>> {
        val given = double("latitude") != 0.0 || double("longitude") != 0.0
        val (lat, lon) = if (given) double("latitude") to double("longitude") else self.lat to self.lon
        val text = str("searchText").trim()
        return items.filter { i -> text.isEmpty() || names(i).any { it.contains(text, true) } }
            .sortedBy { at(it).let { (a, b) -> km(lat, lon, a, b) } }.take(30).map {
                val (a, b) = at(it)
                mapOf("Lat" to a, "Lon" to b, "SearchText" to names(it)[0], "TargetId" to id(it), "TargetType" to type, "Sports" to sports(it))
            }
    }
    private fun km(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val h = sin(Math.toRadians(lat2 - lat1) / 2).pow(2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(Math.toRadians(lon2 - lon1) / 2).pow(2)
        return 12742 * asin(sqrt(h))
    }

    // ---- views (every key of the app's models)

    private fun followers(store: Store, type: Int, id: Int) =
        store.onstreet.follows.count { it.second == type && it.third == id && store.person(it.first) != null }

    private fun teamView(store: Store, t: OsTeam, viewer: Person) = linkedMapOf("CharName" to t.charName, "CreatedBy" to t.owner,
        "CreatedOn" to Store.date(t.on), "FullName" to t.fullName, "Gender" to t.gender, "InviteCode" to t.inviteCode, "IsPrivate" to t.private,
        "Lat" to t.lat, "Logo" to t.logo, "Lon" to t.lon, "TeamId" to t.id, "UniqueName" to t.uniqueName, "About" to t.about,
        "IFollow" to (Triple(viewer.id, 2, t.id) in store.onstreet.follows), "FollowerCount" to followers(store, 2, t.id),
        "LastMatchDateTime" to Store.date(lastPlayed(store, t.id)))

    private fun matchView(store: Store, m: OsMatch, viewer: Person) = linkedMapOf("CreatedBy" to m.by, "CreatedOn" to Store.date(m.on),
        "IsPrivate" to m.private, "Lat" to m.lat, "Lon" to m.lon, "MatchDateTime" to Store.date(m.at), "MatchId" to m.id,
        "ParticipantA" to m.a, "ParticipantB" to m.b, "ParticipantType" to m.type, "Result" to m.result, "SportId" to m.sport,
        "ResultPointA" to m.pointsA, "ResultPointB" to m.pointsB, "IFollow" to (Triple(viewer.id, 1, m.id) in store.onstreet.follows),
        "FollowerCount" to followers(store, 1, m.id), "RequestStatus" to status(store, m))

    private fun cupView(store: Store, c: OsCup, viewer: Person) = c.info.deepCopy().apply {
        addProperty("CupId", c.id); addProperty("CreatedBy", c.by); addProperty("CreatedOn", Store.date(c.on))
        addProperty("DeletedBy", 0); addProperty("DeletedOn", Store.NO_DATE); addProperty("Logo", c.logo); addProperty("InviteCode", c.inviteCode)
        addProperty("IsPublished", c.published); addProperty("IFollow", Triple(viewer.id, 3, c.id) in store.onstreet.follows)
        addProperty("FollowerCount", followers(store, 3, c.id))
        addProperty("LastMatchDateTime", Store.date(store.onstreet.matches.values.filter { it.cup == c.id && it.result > 0 }.maxOfOrNull { it.at } ?: 0))
        addProperty("ParticipationDeadline", Store.date(c.deadline))
        addProperty("StartDate", Store.date(c.start)); addProperty("EndDate", Store.date(c.end))
    }

    private fun requestView(r: OsRequest) = linkedMapOf("ParticipantRequestId" to r.id, "ParticipantId" to r.participant,
        "ParticipantType" to r.participantType, "TargetType" to r.targetType, "TargetId" to r.target, "Status" to r.status,
        "StatusChangedOn" to Store.date(r.changedOn), "CreatedBy" to r.by, "CreatedOn" to Store.date(r.on))

    /** OSNewsInfo (Title = the target's name) or OSCommentInfo. */
    private fun textView(store: Store, t: OsText, news: Boolean): Map<String, Any?> = if (news) linkedMapOf("CreatedBy" to t.by,
        "CreatedOn" to Store.date(t.on), "Description" to t.text, "LikeCount" to 0, "NewsId" to t.id, "RowItemKey" to "news-${t.id}",
        "TargetId" to t.target, "TargetType" to t.targetType, "Title" to targetName(store, t.targetType, t.target))
    else linkedMapOf("Comment" to t.text, "CommentId" to t.id, "CreatedBy" to t.by, "CreatedOn" to Store.date(t.on), "TargetId" to t.target,
        "TargetType" to t.targetType)

    // ---- cup groups and knock-out rounds

    /** A group (round 0, [size] places) or a knock-out pair (round 1, 2, ...; [index] = pair number in its round). */
    private class Slot(val id: Int, val round: Int, val index: Int, val name: String, val size: Int) { val knockout get() = round > 0 }
    private class Row(val id: Int) { var played = 0; var win = 0; var draw = 0; var lose = 0; val points get() = win * 3 + draw }

    /** Groups from GroupCount and MaxParticipantCount, then knock-out rounds down to the final; names "<label>-<pairs>". */
    private fun slots(c: OsCup): List<Slot> {
        val out = mutableListOf<Slot>()
        val groups = maxOf(c.i("GroupCount"), 1)
        if (c.competition != 1)
            for (g in 1..groups) out += Slot(c.id * 100 + out.size + 1, 0, g, "Group ${'A' + (g - 1)}", c.i("MaxParticipantCount") / groups)
        var players = when (c.competition) { 1 -> c.i("MaxParticipantCount"); 2 -> groups * c.i("QualifiedParticipantPerGroup"); else -> 0 }
        var round = 1
        while (players >= 2) {
            val pairs = (players + 1) / 2
            val label = when (pairs) { 1 -> "Final"; 2 -> "Semifinal "; 4 -> "Quarterfinal "; else -> "Pair " }
            for (k in 1..pairs) out += Slot(c.id * 100 + out.size + 1, round, k, (if (pairs == 1) label else "$label$k") + "-$pairs", 2)
            players = pairs; round++
        }
        return out
    }
    private fun firstRound(c: OsCup) = if (c.competition == 1) 1 else 0
    private fun games(store: Store, c: OsCup, s: Slot) = store.onstreet.matches.values.filter { it.cup == c.id && it.group == s.id }

    /** A group's table: points (3 a win, 1 a draw) from its played matches; ties keep the slot order. */
    private fun table(store: Store, c: OsCup, s: Slot): List<Row> {
        val rows = c.arrangement[s.id].orEmpty().map { Row(it) }
        for (m in games(store, c, s).filter { it.result > 0 }) {
            val a = rows.firstOrNull { it.id == m.a } ?: continue
            val b = rows.firstOrNull { it.id == m.b } ?: continue
            a.played++; b.played++
            when (m.result) { 1 -> { a.win++; b.lose++ }; 2 -> { b.win++; a.lose++ }; else -> { a.draw++; b.draw++ } }
        }
        return rows.sortedByDescending { it.points }
    }

    /** Who plays in [s]: the published first round; then the best of each finished group; then the winners of the round before. */
    private fun members(store: Store, c: OsCup, s: Slot, all: List<Slot>): List<Int> = when {
        s.round == firstRound(c) -> c.arrangement[s.id].orEmpty()
        s.round == 1 -> {
            val groups = all.filter { it.round == 0 }
            val done = groups.all { g -> val n = c.arrangement[g.id].orEmpty().size; games(store, c, g).count { it.result > 0 } >= n * (n - 1) / 2 }
            val tables = groups.map { table(store, c, it) }
            val q = if (!done) emptyList()
                else (0 until c.i("QualifiedParticipantPerGroup")).flatMap { r -> tables.mapNotNull { it.getOrNull(r)?.id } }
            if (q.size < 2 * s.index) emptyList() else listOf(q[s.index - 1], q[q.size - s.index])   // first against last
        }
        else -> all.filter { it.round == s.round - 1 && (it.index + 1) / 2 == s.index }.sortedBy { it.index }.mapNotNull { winner(store, c, it, all) }
    }
    private fun winner(store: Store, c: OsCup, s: Slot, all: List<Slot>): Int? {
        val ms = members(store, c, s, all)
        if (ms.size == 1 && s.round == firstRound(c)) return ms[0]   // a place left empty in the draw: a bye
        val m = games(store, c, s).firstOrNull { it.result == 1 || it.result == 2 } ?: return null
        return if (m.result == 1) m.a else m.b
    }

    /** OSGroupsStandingInfo rows: before publishing, one empty row per first-round slot; after, the tables and the knock-out pairs. */
    private fun standing(store: Store, c: OsCup): List<Map<String, Any?>> {
        val all = slots(c)
        fun row(s: Slot, participant: Int, order: Int, place: Int, r: Row? = null) = linkedMapOf("CupId" to c.id, "GroupId" to s.id,
            "ParticipantId" to participant, "Round" to s.round, "IsKnockout" to s.knockout, "Played" to (r?.played ?: 0), "Win" to (r?.win ?: 0),
            "Lose" to (r?.lose ?: 0), "Draw" to (r?.draw ?: 0), "Points" to (r?.points ?: 0).toDouble(), "MaxParticipantCount" to s.size,
            "Order" to order, "ParticipantType" to c.type, "GroupName" to s.name, "GroupParticipantOrder" to place)
        if (!c.published) return all.filter { it.round == firstRound(c) }.map { row(it, 0, it.index, 0) }
        var order = 0   // table places run on through the groups, so that sorting by Order keeps each group together
        return all.flatMap { s ->
            if (!s.knockout) table(store, c, s).mapIndexed { i, r -> row(s, r.id, ++order, i + 1, r) }
            else members(store, c, s, all).mapIndexed { i, p -> row(s, p, s.index, i + 1) }.ifEmpty { listOf(row(s, 0, s.index, 0)) }
        }
    }

    /** rows = [{ParticipantId, GroupId, Order}]: accepted participants into first-round slots; publishes and schedules matches. */
    private fun publish(call: Call, c: OsCup) {
        if (c.by != call.self.id) throw Fail("Only the cup's creator can arrange the groups.")
        if (c.published) throw Fail("This cup's groups are already published.")
        if (c.deadline > System.currentTimeMillis()) throw Fail("The groups can be arranged once the participation deadline has passed.")
        val first = slots(c).filter { it.round == firstRound(c) }
        val rows = call.json("rows")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: throw Fail("The arrangement is missing.")
        val placed = rows.map { it["ParticipantId"].asInt }
        val accepted = call.os.requests.filter { it.targetType == 2 && it.target == c.id && it.status == ACCEPTED }.map { it.participant }.toSet()
        if (placed.any { it !in accepted } || placed.toSet().size != placed.size) throw Fail("Place each accepted participant at most once.")
        if (placed.size < c.i("MaxParticipantCount") - 1) throw Fail("Fill at least ${c.i("MaxParticipantCount") - 1} places.")
        val byGroup = rows.sortedBy { it["Order"]?.asInt ?: 0 }.groupBy({ it["GroupId"].asInt }, { it["ParticipantId"].asInt })
        if (byGroup.any { (g, ps) -> first.firstOrNull { it.id == g }?.let { ps.size > it.size } != false })
            throw Fail("A group has an unknown id or too many participants.")
        first.forEach { c.arrangement[it.id] = byGroup[it.id].orEmpty() }
        c.published = true
        schedule(call.store, c)
    }

    /** Creates the cup's missing matches: each pairing within a group, and each knock-out pair whose two sides are known. */
    private fun schedule(store: Store, c: OsCup) {
        val all = slots(c)
        for (s in all) {
            val ms = members(store, c, s, all)
            if (s.knockout && ms.size != 2) continue
            for (i in ms.indices) for (j in i + 1 until ms.size) {
                if (games(store, c, s).any { setOf(it.a, it.b) == setOf(ms[i], ms[j]) }) continue
                val n = store.onstreet.matches.values.count { it.cup == c.id }
                val at = (maxOf(c.start, System.currentTimeMillis()) / DAY + 1 + n) * DAY + 18 * 3_600_000L
                val m = OsMatch(store.nextId("osmatch", 1001), c.by, c.type, ms[i], ms[j], c.i("SportId"), at, c.info["Lat"].asDouble,
                    c.info["Lon"].asDouble, c.info["IsPrivate"].asBoolean, store.now(), c.id, s.id)
                store.onstreet.matches[m.id] = m
            }
        }
    }

    // ---- seed (seed/onstreet.json): people (merged by username), teams, cups, matches, news, comments; days relative to now

    fun seed(store: Store): OnstreetState {
        val s = OnstreetState()
        val file = runCatching { store.seed("onstreet.json").asJsonObject }.getOrNull() ?: return s
        val now = System.currentTimeMillis()
        fun objects(key: String) = file[key]?.asJsonArray?.map { it.asJsonObject }.orEmpty()
        fun ints(o: JsonObject, key: String) = o[key]?.asJsonArray?.map { it.asInt }.orEmpty()
        fun days(o: JsonObject, key: String) = now + (o[key]?.asLong ?: 0) * DAY
        val people = HashMap<Int, Int>(); val teams = HashMap<Int, Int>(); val cups = HashMap<Int, Int>(); val matches = HashMap<Int, Int>()
        for (o in objects("people")) {
            val p = store.personByUsername(o["Username"].asString)
                ?: Person(store.nextId("person"), o["Username"].asString).also { it.inviteCode = store.code(6); store.people[it.id] = it }
            if (p.linkName.isEmpty()) {
                p.firstName = o["FirstName"].asString; p.lastName = o["LastName"].asString; p.linkName = o["LinkName"].asString
                p.gender = o["Gender"].asBoolean; p.lat = o["Lat"].asDouble; p.lon = o["Lon"].asDouble; p.wizardState = 6
            }
            people[o["key"].asInt] = p.id
            s.sports[PLAYER to p.id] = ints(o, "Sports")
        }
        for (o in objects("teams")) {
            val t = OsTeam(store.nextId("osteam", 101), people.getValue(o["owner"].asInt), o["SportId"].asInt, o["FullName"].asString,
                o["UniqueName"].asString, o["CharName"].asString, o["Gender"].asInt, o["IsPrivate"].asBoolean, o["Lat"].asDouble, o["Lon"].asDouble,
                o["About"].asString, "", store.code(8), days(o, "createdDays"))
            t.members += ints(o, "members").map { people.getValue(it) }
            s.teams[t.id] = t; teams[o["key"].asInt] = t.id
            s.sports[TEAM to t.id] = listOf(t.sport)
        }
        fun side(type: Int, key: Int) = (if (type == TEAM) teams else people).getValue(key)
        for (o in objects("cups")) {
            val info = JsonObject().also { i -> o.entrySet().filter { it.key[0].isUpperCase() }.forEach { i.add(it.key, it.value) } }
            val c = OsCup(store.nextId("oscup", 501), people.getValue(o["by"].asInt), info, days(o, "createdDays"), days(o, "deadlineDays"),
                days(o, "startDays"), days(o, "endDays"), store.code(8))
            s.cups[c.id] = c; cups[o["key"].asInt] = c.id
            for ((key, status) in ints(o, "participants").map { it to ACCEPTED } + ints(o, "pending").map { it to CREATED }) {
                val id = side(c.type, key)
                s.requests += OsRequest(store.nextId("osrequest").toLong(), c.by, id, c.type, 2,
                    c.id, c.on + s.requests.size * 3_600_000L, status, if (status == ACCEPTED) c.on + DAY else 0)
            }
            val first = slots(c).filter { it.round == firstRound(c) }
            o["groups"]?.asJsonArray?.forEachIndexed { g, keys -> c.arrangement[first[g].id] = keys.asJsonArray.map { side(c.type, it.asInt) } }
            c.published = o["published"]?.asBoolean == true
        }
        for (o in objects("matches")) {
            val c = o["cup"]?.let { s.cups.getValue(cups.getValue(it.asInt)) }
            val type = c?.type ?: o["type"].asInt
            val at = days(o, "days") / DAY * DAY + 18 * 3_600_000L
            val m = OsMatch(store.nextId("osmatch", 1001), c?.by ?: people.getValue(o["by"].asInt), type, side(type, o["a"].asInt),
                side(type, o["b"].asInt), c?.i("SportId") ?: o["SportId"].asInt, at, (c?.info ?: o)["Lat"].asDouble, (c?.info ?: o)["Lon"].asDouble,
                false, minOf(at, now) - 7 * DAY,
                c?.id ?: 0, c?.let { cup -> slots(cup).filter { it.round == firstRound(cup) }[o["group"].asInt - 1].id } ?: 0)
            o["points"]?.asJsonArray?.let { p ->
                m.pointsA = p[0].asDouble; m.pointsB = p[1].asDouble; m.result = if (m.pointsA > m.pointsB) 1 else if (m.pointsA < m.pointsB) 2 else 3
            }
            s.matches[m.id] = m; matches[o["key"].asInt] = m.id
            if (c == null) s.requests += OsRequest(store.nextId("osrequest").toLong(), m.by, m.b, type, 3, m.id, m.on,
                if (o["pending"]?.asBoolean == true) CREATED else ACCEPTED, if (o["pending"]?.asBoolean == true) 0 else m.on + DAY)
        }
        for ((key, list) in listOf("news" to s.news, "comments" to s.comments)) for (o in objects(key)) {
            val type = o["target"].asInt
            list += OsText(store.nextId("os$key").toLong(), people.getValue(o["by"].asInt), type,
                when (type) { 1 -> matches; 2 -> teams; else -> cups }.getValue(o["key"].asInt), o["text"].asString, days(o, "days"))
        }
        return s
    }

    override fun personDeleted(store: Store, person: Person) {
        val s = store.onstreet
        s.sports.remove(PLAYER to person.id)
        s.follows.removeIf { it.first == person.id }
        s.teams.values.forEach { it.members.remove(person.id); it.admins.remove(person.id) }
        s.requests.removeIf { it.participantType == PLAYER && it.participant == person.id && it.status == CREATED }
        s.comments.removeIf { it.by == person.id }
    }
}
