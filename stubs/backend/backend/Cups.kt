package backend

import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.time.LocalDate
import java.time.LocalTime
import java.util.Base64
import java.util.Random
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/**
 * className Cups: the sports-data feed (cups_api_*: sports, countries, tournaments, seasons, events of any date with line-ups and
 * statistics, tables, knock-out trees, logos) and the curated cups (cups_*: cups, groups, matches, teams, players, stadiums).
 * Read-only: answers come from seed/cups/api.json and cups.json, placed around the current time.
 */
object CupsCalls : Calls() {
    // The sports-data feed (seed/cups/api.json): keys as the seed writes them.
    class ApiSport(val id: Int, val name: String, val slug: String, val minutes: Int, val pause: Int, val score: List<Int>, val draws: Boolean,
                   val points: List<Int>, val formation: String, val positions: String, val starters: Int, val stats: List<ApiStat>)
    /** max 0 = a share in percent; goals = never below the score; partOf = never above that statistic. */
    class ApiStat(val group: String, val name: String, val max: Int, val goals: Boolean, val partOf: String?)
    class ApiCategory(val id: Int, val name: String, val slug: String, val flag: String, val alpha2: String, val priority: Int, val sport: Int)
    class ApiTournament(val id: Int, val name: String, val slug: String, val category: Int, val priority: Int, val cup: Boolean, val days: Int,
                        val times: List<String>, val teams: List<Int>, val color: String, val description: String)
    /** noLogo: the feed has no logo for the team (its logo call fails). */
    class ApiTeam(val id: Int, val name: String, val shortName: String, val code: String, val color: String, val manager: String,
                  val managerCountry: String, val stadium: String, val capacity: Int, val city: String, val noLogo: Boolean)
    class ApiSeed(val sports: List<ApiSport>, val categories: List<ApiCategory>, val tournaments: List<ApiTournament>, val teams: List<ApiTeam>,
                  val firstNames: List<String>, val lastNames: List<String>)

    // The curated cups (seed/cups/cups.json): keys as the app reads them where they go out unchanged.
    class CPosition(val PositionType: Int, val PositionTitle: String, val PositionShortTitle: String)
    class CEventType(val EventTitle: String, val SubEventTitle: String, val EventLogo: String, val goal: Boolean)
    class CStadium(val StadiumId: Int, val Stadium: String, val City: String, val CountryName: String, val Country: Int,
                   val Latitude: Double, val Longitude: Double)
    class CTeam(val TeamId: Int, val ShortName: String, val FullName: String, val Description: String, val Logo: String, val Country: Int,
                val Gender: Boolean, val AgeTypeId: Int, val SportId: Int)
    class CMan(val ManId: Int, val TeamId: Int, val Fullname: String, val ShirtNumber: Int, val PositionType: Int, val Joined: Int, val Left: Int?)
    class CGroup(val GroupName: String, val GroupTitle: String, val Teams: List<Int>)
    class CLevel(val GroupLevel: Int, val LevelTitle: String)
    class CMatch(val MatchId: Int, val Level: Int, val Group: String, val TeamA: Int, val TeamB: Int, val Day: Int, val Time: String, val StadiumId: Int,
                 val Audience: Int, val Penalties: String?, val Events: List<List<Any>>?, val Stats: List<List<Int>>?, val Gallery: List<List<String>>?)
    class CCup(val CupId: Int, val Title: String, val SubTitle: String, val Description: String, val Logo: String, val Cover: String, val SportId: Int,
               val HostCountry: String, val HostCountryId: Int, val Federation: String, val Pinned: Boolean, val BackgroundColor: String,
               val TitleColor: String, val SubTitleColor: String, val StartDay: Int, val EndDay: Int, val Minutes: Int, val LineupSize: Int,
               val Groups: List<CGroup>, val Levels: List<CLevel>, val Matches: List<CMatch>)
    class CupSeed(val positions: List<CPosition>, val eventTypes: Map<String, CEventType>, val stadiums: List<CStadium>, val teams: List<CTeam>,
                  val men: List<CMan>, val cups: List<CCup>)

    class Seeds(val api: ApiSeed, val cups: CupSeed)
    private val Store.cupsSeeds get() = area {
        Seeds(Gson().fromJson(seed("cups/api.json"), ApiSeed::class.java), Gson().fromJson(seed("cups/cups.json"), CupSeed::class.java))
    }

    /** A feed match: tournament [t] (index [ti] in the seed) on epoch day [day], the [index]th of that day, in cup round [round]. */
    class Fixture(val t: ApiTournament, ti: Int, val day: Long, val index: Int, val home: ApiTeam, val away: ApiTeam, val round: Int) {
        val id = (day * 1000 + ti * 20 + index).toInt()
        val start = day * 86400 + LocalTime.parse(t.times[index % t.times.size]).toSecondOfDay()   // epoch seconds
    }

    /** Random numbers fixed by the keys (event id, player id, ...). */
    fun rnd(vararg keys: Long) = Random(keys.fold(17L) { h, k -> h * 1_000_003L xor k } * -7046029254386353131L)

    /** A feed match as it stands at [now] (epoch seconds): status, minutes played, and its scores (from the event id). */
    class Play(val f: Fixture, sport: ApiSport, now: Long) {
        private val elapsed = (now - f.start) / 60
        private val half = sport.minutes / 2
        val code = when {
            elapsed < 0 -> 0
            elapsed < half -> 6
            elapsed < half + sport.pause -> 31
            elapsed < sport.minutes + sport.pause -> 7
            else -> 100
        }
        val frac = when (code) { 0 -> 0L; 6 -> elapsed; 31 -> half.toLong(); 7 -> elapsed - sport.pause; else -> sport.minutes.toLong() } / sport.minutes.toDouble()
        val ended = code == 100
        // Each match's final score comes from a generator seeded only by the event id, so it is
        // fixed before kickoff and identical on every call. Unlike a live feed, where the result
        // is unknown until play ends, Play only reveals this score step by step through frac. For
        // example, at half time frac is 0.5, so a 2-0 final shows as at(2, 0.5) = 1 to 0.
        val final = rnd(f.id.toLong()).let { r ->
            val h = sport.score[0] + r.nextInt(sport.score[1] + 1)
            val a = sport.score[0] + r.nextInt(sport.score[1] + 1)
            if (h == a && (!sport.draws || f.t.cup)) h + 1 to a else h to a
        }
        val winner = if (!ended) 0 else if (final.first > final.second) 1 else if (final.first < final.second) 2 else 3
        /** [total] scaled to the share [x] of the match. */
        fun at(total: Int, x: Double) = (total * x).toInt()
    }

    /** The feed as it stands at [now] (epoch seconds). */
    class Feed(val seed: ApiSeed, val now: Long) {
        fun category(t: ApiTournament) = seed.categories.first { it.id == t.category }
        fun sport(t: ApiTournament) = seed.sports.first { it.id == category(t).sport }
        fun team(id: Int) = seed.teams.firstOrNull { it.id == id }
        fun play(f: Fixture) = Play(f, sport(f.t), now)

        /** The matches of [t] on epoch [day]: a league round every day, a cup round every 7th day of an edition (once the last round is over). */
        fun fixtures(t: ApiTournament, day: Long): List<Fixture> {
            val ti = seed.tournaments.indexOf(t)
            val n = t.teams.size
            if (t.cup) {
                val d = day % t.days
                return if (d % 7 == 0L) cupRound(t, day / t.days, (d / 7).toInt()) ?: emptyList() else emptyList()
            }
            val di = day % t.days
            val round = (di % (n - 1)).toInt()
            val swap = (di / (n - 1)) % 2 == 1L
            val ring = listOf(t.teams[0]) + (0 until n - 1).map { t.teams[1 + (it + round) % (n - 1)] }
            return (0 until n / 2).map { i ->
                val (a, b) = if ((i % 2 == 1) != swap) ring[n - 1 - i] to ring[i] else ring[i] to ring[n - 1 - i]
                Fixture(t, ti, day, i, team(a)!!, team(b)!!, round)
            }
        }

        /** Round [r] of cup edition [e]: the draw of the edition, then the winners of the round before; null until that round is over. */
        fun cupRound(t: ApiTournament, e: Long, r: Int): List<Fixture>? {
            val teams = if (r == 0) t.teams.shuffled(rnd(t.id.toLong(), e)).map { team(it)!! } else {
                val last = cupRound(t, e, r - 1)?.map { play(it) } ?: return null
                if (last.size < 2 || last.any { !it.ended }) return null
                last.map { if (it.winner == 1) it.f.home else it.f.away }
            }
            val day = e * t.days + r * 7
            return teams.chunked(2).mapIndexed { i, (a, b) -> Fixture(t, seed.tournaments.indexOf(t), day, i, a, b, r) }
        }

        fun fixture(id: Int): Fixture = seed.tournaments.getOrNull(id % 1000 / 20)?.let { t -> fixtures(t, id / 1000L).getOrNull(id % 20) }
            ?: throw Fail("This event is not available.")

        fun seasonId(t: ApiTournament, e: Long) = (t.id * 100000 + e).toInt()
        fun seasonDays(t: ApiTournament, e: Long) = e * t.days until (e + 1) * t.days
        fun season(seasonsId: Int, utId: Int): Pair<ApiTournament, Long> =
            (seed.tournaments.firstOrNull { it.id == utId && seasonsId / 100000 == utId } ?: throw Fail("This season is not available.")) to (seasonsId % 100000L)
        fun seasonFixtures(t: ApiTournament, e: Long) = seasonDays(t, e).flatMap { fixtures(t, it) }
        fun roundName(t: ApiTournament, r: Int) =
            when (t.teams.size shr r) { 2 -> "Final"; 4 -> "Semifinals"; 8 -> "Quarterfinals"; else -> "Round of ${t.teams.size shr r}" }

        // Views: the sports-data format the app reads (lower-camel keys, nested objects).
        fun sportView(s: ApiSport) = mapOf("id" to s.id, "name" to s.name, "slug" to s.slug)
        fun categoryView(c: ApiCategory) = mapOf("id" to c.id, "name" to c.name, "slug" to c.slug, "flag" to c.flag, "alpha2" to c.alpha2,
            "priority" to c.priority, "sport" to sportView(seed.sports.first { it.id == c.sport }), "country" to mapOf("alpha2" to c.alpha2, "name" to c.name))
        fun tournamentView(t: ApiTournament): Map<String, Any?> {
            val unique = mapOf("id" to t.id, "name" to t.name, "slug" to t.slug, "category" to categoryView(category(t)), "primaryColorHex" to "#${t.color}",
                "description" to t.description, "hasEventPlayerStatistics" to true)
            return mapOf("id" to t.id, "name" to t.name, "slug" to t.slug, "priority" to t.priority, "category" to categoryView(category(t)),
                "uniqueTournament" to unique)
        }
        fun seasonView(t: ApiTournament, e: Long): Map<String, Any?> {
            val days = seasonDays(t, e)
            val period = "${LocalDate.ofEpochDay(days.first)} - ${LocalDate.ofEpochDay(days.last)}"
            return mapOf("id" to seasonId(t, e), "name" to "${t.name} $period", "year" to period)
        }
        /** The league a team plays in (else its first tournament). */
        fun home(team: ApiTeam) = seed.tournaments.filter { team.id in it.teams }.let { list -> list.firstOrNull { !it.cup } ?: list.first() }
        fun teamView(team: ApiTeam): Map<String, Any?> {
            val c = category(home(team))
            return mapOf("id" to team.id, "name" to team.name, "slug" to team.name.lowercase().replace(' ', '-'), "shortName" to team.shortName,
                "fullName" to team.name, "nameCode" to team.code, "gender" to "M", "national" to false, "type" to 0,
                "sport" to sportView(sport(home(team))), "category" to categoryView(c), "country" to mapOf("alpha2" to c.alpha2, "name" to c.name),
                "teamColors" to mapOf("primary" to "#${team.color}", "secondary" to "#ffffff", "text" to "#ffffff"))
        }
        fun scoreView(p: Play, total: Int): Map<String, Any?> = if (p.code == 0) emptyMap() else linkedMapOf<String, Any?>(
            "current" to p.at(total, p.frac), "display" to p.at(total, p.frac), "period1" to p.at(total, minOf(p.frac, 0.5))).also {
            if (p.frac > 0.5) it["period2"] = p.at(total, p.frac) - p.at(total, 0.5)
            if (p.ended) it["normaltime"] = total
        }
        fun eventView(f: Fixture): Map<String, Any?> {
            val p = play(f)
            val status = when (p.code) { 0 -> "Not started" to "notstarted"; 6 -> "1st half" to "inprogress"; 31 -> "Halftime" to "inprogress"
                7 -> "2nd half" to "inprogress"; else -> "Ended" to "finished" }
            val periodStart = f.start + when (p.code) { 7 -> (sport(f.t).minutes / 2 + sport(f.t).pause) * 60L; else -> 0L }
            return mapOf("id" to f.id, "customId" to "e${f.id.toString(36)}", "slug" to "${f.home.shortName}-${f.away.shortName}".lowercase().replace(' ', '-'),
                "tournament" to tournamentView(f.t), "season" to seasonView(f.t, f.day / f.t.days),
                "roundInfo" to (if (f.t.cup) mapOf("round" to f.round + 1, "name" to roundName(f.t, f.round)) else mapOf("round" to f.round + 1)),
                "status" to mapOf("code" to p.code, "description" to status.first, "type" to status.second),
                "winnerCode" to p.winner, "aggregatedWinnerCode" to 0, "homeTeam" to teamView(f.home), "awayTeam" to teamView(f.away),
                "homeScore" to scoreView(p, p.final.first), "awayScore" to scoreView(p, p.final.second),
                "time" to mapOf("injuryTime1" to 2, "injuryTime2" to 4, "currentPeriodStartTimestamp" to periodStart),
                "changes" to mapOf("changes" to emptyList<String>(), "changeTimestamp" to minOf(now, f.start)),
                "hasGlobalHighlights" to false, "hasEventPlayerStatistics" to true, "hasEventPlayerHeatMap" to false, "detailId" to 1,
                "previousLegEventId" to 0, "startTimestamp" to f.start, "finalResultOnly" to false)
        }

        /** The players of [team], starters first (the sport's positions, shirt numbers in order; names from the seed's name lists). */
        fun players(team: ApiTeam, sport: ApiSport) = sport.positions.mapIndexed { i, pos ->
            val first = seed.firstNames[(team.id + i * 5) % seed.firstNames.size]
            val last = seed.lastNames[(team.id * 3 + i) % seed.lastNames.size]
            val c = category(home(team))
            mapOf("id" to team.id * 100 + i + 1, "name" to "$first $last", "firstName" to first, "lastName" to last, "shortName" to "${first[0]}. $last",
                "slug" to "$first-$last".lowercase(), "position" to pos.toString(), "marketValueCurrency" to "EUR",
                "dateOfBirthTimestamp" to (6570L + rnd(team.id * 100L + i).nextInt(5500)) * 86400,
                "country" to mapOf("alpha2" to c.alpha2, "name" to c.name))
        }
        fun lineupView(f: Fixture, team: ApiTeam): Map<String, Any?> {
            val sport = sport(f.t)
            val p = play(f)
            val players = players(team, sport).mapIndexed { i, pl ->
                val starter = i < sport.starters
                val r = rnd(f.id.toLong(), (pl["id"] as Int).toLong())
                val stats = if (!starter || p.code == 0) emptyMap() else linkedMapOf<String, Any?>(
                    "minutesPlayed" to (p.frac * sport.minutes).toInt(), "touches" to p.at(30 + r.nextInt(60), p.frac),
                    "totalPass" to p.at(20 + r.nextInt(40), p.frac), "duelWon" to p.at(r.nextInt(8), p.frac), "duelLost" to p.at(r.nextInt(6), p.frac),
                    "rating" to Math.round((6.0 + r.nextInt(30) / 10.0) * 10) / 10.0).also {
                    it["accuratePass"] = (it["totalPass"] as Int) * (70 + r.nextInt(25)) / 100
                    if (pl["position"] == "G") it["saves"] = p.at(r.nextInt(7), p.frac)
                }
                mapOf("player" to pl, "shirtNumber" to i + 1, "jerseyNumber" to "${i + 1}", "position" to pl["position"], "substitute" to !starter,
                    "statistics" to stats)
            }
            val colors = { c: String -> mapOf("primary" to c, "number" to "ffffff", "outline" to c, "fancyNumber" to "ffffff") }
            return mapOf("players" to players, "supportStaff" to emptyList<Any>(), "formation" to sport.formation,
                "playerColor" to colors(team.color.lowercase()), "goalkeeperColor" to colors("222222"), "missingPlayers" to emptyList<Any>())
        }
        /** Match statistics per period (ALL, 1ST, 2ND once begun), grown with the minutes played; shots never below the goals. */
        fun statisticsView(f: Fixture): List<Map<String, Any?>> {
            val p = play(f)
            if (p.code == 0) throw Fail("Statistics are available once the match has started.")
            val stats = sport(f.t).stats
            val goals = listOf(p.final.first, p.final.second)
            val r = rnd(f.id.toLong(), 7)
            // Statistics are random per event, from a generator seeded by the event id and 7,
            // rather than counted from play. A percentage statistic (max 0) gives home a value
            // from 35 to 65 and away the rest of 100. Any other statistic draws 0..max per side,
            // raised to that side's goals when it counts goals.
            val totals = stats.map { s -> goals.map { g -> if (s.max == 0) 35 + r.nextInt(31) else maxOf(r.nextInt(s.max + 1), if (s.goals) g else 0) } }
            fun upTo(i: Int, side: Int, x: Double): Int {
                val v = if (stats[i].goals) maxOf(p.at(totals[i][side], x), p.at(goals[side], x)) else p.at(totals[i][side], x)
                val whole = stats.indexOfFirst { it.name == stats[i].partOf }
                return if (whole >= 0) minOf(v, upTo(whole, side, x)) else v
            }
            val periods = listOf("ALL" to (0.0 to p.frac), "1ST" to (0.0 to minOf(p.frac, 0.5))) +
                if (p.frac > 0.5) listOf("2ND" to (0.5 to p.frac)) else emptyList()
            return periods.map { (period, span) ->
                val items = stats.mapIndexed { i, s ->
                    val (h, a) = if (s.max == 0) totals[i][0] to 100 - totals[i][0]
                        else (0..1).map { side -> upTo(i, side, span.second) - upTo(i, side, span.first) }.let { it[0] to it[1] }
                    s.group to mapOf("name" to s.name, "home" to (if (s.max == 0) "$h%" else "$h"), "away" to (if (s.max == 0) "$a%" else "$a"),
                        "homeValue" to h, "awayValue" to a, "compareCode" to if (h > a) 1 else if (a > h) 2 else 3)
                }
                mapOf("period" to period,
                    "groups" to items.groupBy({ it.first }, { it.second }).map { (g, list) -> mapOf("groupName" to g, "statisticsItems" to list) })
            }
        }

        /** A league table of season [e] from the matches over by now: type total, home or away. */
        fun standingView(t: ApiTournament, e: Long, type: String): Map<String, Any?> {
            class Row(val team: ApiTeam) { var m = 0; var w = 0; var d = 0; var l = 0; var gf = 0; var ga = 0; var pts = 0 }
            val sport = sport(t)
            val rows = t.teams.associateWith { Row(team(it)!!) }
            fun add(row: Row, f: Int, a: Int) {
                row.m++; row.gf += f; row.ga += a
                when { f > a -> row.w++; f == a -> row.d++; else -> row.l++ }
                row.pts += sport.points[if (f > a) 0 else if (f == a) 1 else 2]
            }
            for (p in seasonFixtures(t, e).map { play(it) }.filter { it.ended }) {
                if (type != "away") add(rows.getValue(p.f.home.id), p.final.first, p.final.second)
                if (type != "home") add(rows.getValue(p.f.away.id), p.final.second, p.final.first)
            }
            val sorted = rows.values.sortedWith(compareBy({ -it.pts }, { it.ga - it.gf }, { -it.gf }, { it.team.name }))
            return mapOf("id" to seasonId(t, e) * 10 + listOf("total", "home", "away").indexOf(type).coerceAtLeast(0), "name" to t.name, "type" to type,
                "tournament" to tournamentView(t), "tieBreakingRule" to mapOf("id" to 1, "text" to "Points, then goal difference, then goals scored."),
                "updatedAtTimestamp" to now, "descriptions" to emptyList<Any>(),
                "rows" to sorted.mapIndexed { i, r ->
                    linkedMapOf<String, Any?>("id" to seasonId(t, e) * 100 + i, "team" to teamView(r.team), "position" to i + 1, "matches" to r.m, "wins" to r.w,
                        "draws" to r.d, "losses" to r.l, "points" to r.pts, "scoresFor" to r.gf, "scoresAgainst" to r.ga,
                        "descriptions" to emptyList<Any>()).also {
                        if (i == 0) it["promotion"] = mapOf("id" to 1, "text" to if (r.m > 0) "Leader" else "")
                    }
                })
        }

        /** The knock-out tree of cup edition [e]: every round, its ties known once the round before is over. */
        fun cupTreeView(t: ApiTournament, e: Long): Map<String, Any?> {
            val rounds = generateSequence(t.teams.size / 2) { it / 2 }.takeWhile { it >= 1 }.toList()
            val known = rounds.indices.map { cupRound(t, e, it) }
            return mapOf<String, Any?>("id" to seasonId(t, e), "name" to t.name, "type" to 1, "currentRound" to known.count { it != null },
                "rounds" to rounds.mapIndexed { r, ties ->
                val fixtures = known[r]
                val start = (e * t.days + r * 7) * 86400 + LocalTime.parse(t.times[0]).toSecondOfDay()
                mapOf("id" to seasonId(t, e) * 10 + r, "order" to r + 1, "type" to r + 1, "description" to roundName(t, r), "blocks" to (0 until ties).map { b ->
                    val f = fixtures?.get(b)
                    val p = f?.let { play(it) }
                    val score = { total: Int -> if (p == null || p.code == 0) "" else "${p.at(total, p.frac)}" }
                    mapOf("id" to seasonId(t, e) * 100 + r * 10 + b, "blockId" to r * 10 + b + 1, "matchesInRound" to 1, "finished" to (p?.ended == true),
                        "automaticProgression" to false, "seriesStartDateTimestamp" to (f?.start ?: start), "events" to listOfNotNull(f?.id),
                        "homeTeamScore" to score(p?.final?.first ?: 0), "awayTeamScore" to score(p?.final?.second ?: 0),
                        "participants" to if (f == null) emptyList<Any>() else listOf(f.home to 1, f.away to 2).map { (team, order) ->
                            mapOf("id" to f.id * 10 + order, "team" to teamView(team), "order" to order, "winner" to (p?.winner == order))
                        })
                })
            })
        }
    }

    /** The curated cups as they stand at [now] (epoch ms): days in the seed count from today (UTC). */
    class Curated(val seed: CupSeed, private val sports: List<Map<String, Any?>>, val now: Long) {
        class Ev(val minute: Int, val type: CEventType, val man: CMan)
        private val today = Math.floorDiv(now, 86_400_000L)

        fun cup(id: Int) = seed.cups.firstOrNull { it.CupId == id } ?: throw Fail("This cup is not available.")
        fun team(id: Int) = seed.teams.firstOrNull { it.TeamId == id } ?: throw Fail("This team is not available.")
        fun stadium(id: Int) = seed.stadiums.firstOrNull { it.StadiumId == id } ?: throw Fail("This stadium is not available.")
        fun match(cupId: Int, matchId: Int) =
            cup(cupId).let { c -> c to (c.Matches.firstOrNull { it.MatchId == matchId } ?: throw Fail("This match is not available.")) }
        val matches get() = seed.cups.flatMap { c -> c.Matches.map { c to it } }

        fun date(day: Int): LocalDate = LocalDate.ofEpochDay(today + day)
        fun kickoff(m: CMatch) = (today + m.Day) * 86_400_000L + LocalTime.parse(m.Time).toSecondOfDay() * 1000L
        fun played(m: CMatch) = kickoff(m) + 2 * 3_600_000L <= now
        fun events(m: CMatch) = if (!played(m)) emptyList() else (m.Events ?: emptyList()).map { e ->
            Ev((e[0] as Number).toInt(), seed.eventTypes.getValue(e[1] as String), seed.men.first { it.ManId == (e[2] as Number).toInt() })
        }.sortedBy { it.minute }
        fun goals(m: CMatch, teamId: Int) = events(m).count { it.type.goal && it.man.TeamId == teamId }
        fun penalties(m: CMatch) = m.Penalties?.split(":")?.map { it.trim().toInt() }
        /** 0 not played, 1 team A won, 2 team B won, 3 draw (a shoot-out decides a drawn knock-out match). */
        fun result(m: CMatch): Int {
            if (!played(m)) return 0
            val (a, b) = goals(m, m.TeamA) to goals(m, m.TeamB)
            val pens = penalties(m)
            return if (a > b) 1 else if (b > a) 2 else if (pens != null) (if (pens[0] > pens[1]) 1 else 2) else 3
        }
        fun wins(m: CMatch, teamId: Int) = result(m) == (if (teamId == m.TeamA) 1 else 2)
        fun winner(c: CCup) = c.Matches.filter { it.Level == c.Levels.maxOf { l -> l.GroupLevel } && it.Level > 1 }.singleOrNull()
            ?.let { m -> when (result(m)) { 1 -> m.TeamA; 2 -> m.TeamB; else -> 0 } } ?: 0
        fun level(c: CCup, m: CMatch) = c.Levels.firstOrNull { it.GroupLevel == m.Level }?.LevelTitle ?: ""
        fun cupsOf(teamId: Int) = seed.cups.filter { c -> c.Groups.any { teamId in it.Teams } || c.Matches.any { it.TeamA == teamId || it.TeamB == teamId } }
        fun men(teamId: Int, day: Int) =
            seed.men.filter { it.TeamId == teamId && it.Joined <= day && (it.Left == null || it.Left > day) }.sortedBy { it.ShirtNumber }
        private fun sport(id: Int) = sports.firstOrNull { (it["BaseGroupsId"] as? Number)?.toInt() == id }

        // Views: PascalCase keys as the app's org.json models read them.
        fun cupView(c: CCup) = mapOf("CupId" to c.CupId, "CupsYear" to date(c.StartDay).year, "Logo" to c.Logo, "Title" to c.Title, "SubTitle" to c.SubTitle,
            "Description" to c.Description, "StartDate" to "${date(c.StartDay)}T00:00:00", "EndDate" to "${date(c.EndDay)}T00:00:00", "SportId" to c.SportId,
            "SportLinkName" to (sport(c.SportId)?.get("LinkName") ?: ""), "SportName" to (sport(c.SportId)?.get("Title") ?: ""), "HostCountry" to c.HostCountry,
            "HostCountryId" to c.HostCountryId, "Winner" to winner(c), "Pinned" to c.Pinned, "Cover" to c.Cover, "BackgroundColor" to c.BackgroundColor,
            "TitleColor" to c.TitleColor, "SubTitleColor" to c.SubTitleColor)
        fun teamView(t: CTeam, cupId: Int = cupsOf(t.TeamId).maxByOrNull { it.StartDay }?.CupId ?: 0) = mapOf("CupId" to cupId, "SportId" to t.SportId,
            "Gender" to t.Gender, "TeamId" to t.TeamId, "AgeTypeId" to t.AgeTypeId, "ShortName" to t.ShortName, "FullName" to t.FullName,
            "Description" to t.Description, "Logo" to t.Logo, "SportLinkName" to (sport(t.SportId)?.get("LinkName") ?: ""),
            "SportTitle" to (sport(t.SportId)?.get("Title") ?: ""), "PersonId" to 0, "Country" to t.Country)
        fun stadiumView(s: CStadium) = mapOf("StadiumId" to s.StadiumId, "StadiumPersonId" to 0, "Stadium" to s.Stadium, "City" to s.City,
            "CityName" to s.City, "CountryName" to s.CountryName, "Country" to s.Country, "Latitude" to s.Latitude, "Longitude" to s.Longitude)
        fun manView(m: CMan): Map<String, Any?> {
            val pos = seed.positions.first { it.PositionType == m.PositionType }
            return mapOf("ManId" to m.ManId, "Fullname" to m.Fullname, "ShirtName" to m.Fullname.substringAfterLast(' '), "ShirtNumber" to m.ShirtNumber,
                "PositionType" to m.PositionType, "PositionTitle" to pos.PositionTitle, "PositionShortTitle" to pos.PositionShortTitle,
                "ImageUrl" to "cups-man.png",
                "JoinOn" to "${date(m.Joined)}T00:00:00", "LeftOn" to (m.Left?.let { "${date(it)}T00:00:00" } ?: ""))
        }
        fun matchView(c: CCup, m: CMatch): Map<String, Any?> {
            val (a, b, s) = Triple(team(m.TeamA), team(m.TeamB), stadium(m.StadiumId))
            val (ga, gb) = goals(m, a.TeamId) to goals(m, b.TeamId)
            val pens = penalties(m)?.takeIf { played(m) && ga == gb }
            return mapOf("CupId" to c.CupId, "SportId" to c.SportId, "GroupName" to m.Group, "GroupLevel" to m.Level, "GroupStage" to if (m.Level == 1) 1 else 2,
                "MatchId" to m.MatchId, "TeamA" to a.TeamId, "TeamB" to b.TeamId, "Result" to result(m),
                "Score" to if (pens != null) "$ga:${pens[0]} - $gb:${pens[1]}" else "$ga - $gb",
                "MatchDate" to "${date(m.Day)}T${m.Time}:00", "MatchTime" to m.Time, "UTC" to "0", "StadiumId" to s.StadiumId, "Stadium" to s.Stadium,
                "City" to s.City, "Audience" to if (played(m)) m.Audience else 0, "Details" to level(c, m), "Federation" to c.Federation,
                "TeamATitle" to a.ShortName, "TeamBTitle" to b.ShortName, "TeamAName" to a.ShortName, "TeamBName" to b.ShortName,
                "TeamATrueName" to a.FullName, "TeamBTrueName" to b.FullName, "TeamALogo" to a.Logo, "TeamBLogo" to b.Logo, "CupTitle" to c.Title,
                "CupLogo" to c.Logo, "SportLinkName" to (sport(c.SportId)?.get("LinkName") ?: ""), "PlayerA" to 0, "PlayerB" to 0,
                "PlayerAName" to "", "PlayerBName" to "", "PlayerAImageUrl" to "", "PlayerBImageUrl" to "")
        }
        /** One team's side of a match (MDFootballInfo): goals, points, cards and penalties from the events, the rest from Stats. */
        fun detailView(c: CCup, m: CMatch, a: Boolean): Map<String, Any?> {
            val (me, other) = if (a) team(m.TeamA) to team(m.TeamB) else team(m.TeamB) to team(m.TeamA)
            val s = stadium(m.StadiumId)
            val mine = events(m).filter { it.man.TeamId == me.TeamId }
            val theirs = events(m).filter { it.man.TeamId == other.TeamId }
            val stats = m.Stats?.getOrNull(if (a) 0 else 1)?.takeIf { played(m) } ?: List(8) { 0 }
            val before = c.Matches.filter { played(it) && kickoff(it) <= kickoff(m) && (it.TeamA == me.TeamId || it.TeamB == me.TeamId) }
            val group = c.Groups.firstOrNull { it.GroupName == m.Group }
            return mapOf("CupId" to c.CupId, "SportId" to c.SportId, "GroupName" to m.Group, "GroupTitle" to (group?.GroupTitle ?: level(c, m)),
                "GroupLevel" to m.Level, "GroupStage" to if (m.Level == 1) 1 else 2, "StageTitle" to level(c, m), "MatchId" to m.MatchId, "Result" to result(m),
                "MatchDate" to "${date(m.Day)}T${m.Time}:00", "MatchTime" to m.Time, "UTC" to "0", "StadiumId" to s.StadiumId, "Stadium" to s.Stadium,
                "City" to s.City, "Federation" to c.Federation, "TeamId" to me.TeamId, "TeamName" to me.ShortName, "Logo" to me.Logo,
                "WithTeam" to other.TeamId, "WithTeamName" to other.ShortName, "WithTeamLogo" to other.Logo,
                "GoalFor" to mine.count { it.type.goal }, "GoalAgainst" to theirs.count { it.type.goal },
                "Point" to when { !played(m) -> 0; result(m) == 3 -> 1; wins(m, me.TeamId) -> 3; else -> 0 },
                "YelloCard" to mine.count { it.type.EventTitle == "Yellow card" }, "RedCard" to mine.count { it.type.EventTitle == "Red card" },
                "PenaltyFor" to mine.count { it.type.goal && it.type.SubEventTitle == "Penalty" },
                "PenaltyAgainst" to theirs.count { it.type.goal && it.type.SubEventTitle == "Penalty" },
                "TotalGoalFor" to before.sumOf { goals(it, me.TeamId) },
                "TotalGoalAgainst" to before.sumOf { goals(it, if (it.TeamA == me.TeamId) it.TeamB else it.TeamA) },
                "TotalShots" to stats[0], "ShotsOnGoal" to stats[1], "BallControlPercent" to stats[2], "Corners" to stats[3], "Offside" to stats[4],
                "Foal" to stats[5], "Passes" to stats[6], "PassAccuracy" to stats[7])
        }
        /** A group table (GSFootballInfo rows) from the played matches of the group: points, then goal difference, then goals. */
        fun groupRows(c: CCup, g: CGroup): List<Map<String, Any?>> = g.Teams.map { id ->
            val ms = c.Matches.filter { it.Level == 1 && it.Group == g.GroupName && played(it) && (it.TeamA == id || it.TeamB == id) }
            val gf = ms.sumOf { goals(it, id) }
            val ga = ms.sumOf { goals(it, if (it.TeamA == id) it.TeamB else it.TeamA) }
            val (w, d) = ms.count { wins(it, id) } to ms.count { result(it) == 3 }
            mapOf("CupId" to c.CupId, "SportId" to c.SportId, "GroupName" to g.GroupName, "GroupTitle" to g.GroupTitle, "GroupLevel" to 1, "GroupStage" to 1,
                "TeamId" to id, "TeamName" to team(id).ShortName, "Logo" to team(id).Logo, "Played" to ms.size, "Win" to w, "Draw" to d,
                "Lose" to ms.size - w - d, "GoalFor" to gf, "GoalAgainst" to ga, "GoalDiff" to gf - ga, "Point" to w * 3 + d)
        }.sortedWith(compareBy({ -(it["Point"] as Int) }, { -(it["GoalDiff"] as Int) }, { -(it["GoalFor"] as Int) }, { it["TeamName"] as String }))
        fun totals(list: List<Pair<String, Int>>) = list.map { (title, value) -> mapOf("Title" to title, "Value" to value) }
        fun teamTotals(teamId: Int, cups: List<CCup>): List<Map<String, Any?>> {
            val ms = cups.flatMap { it.Matches }.filter { played(it) && (it.TeamA == teamId || it.TeamB == teamId) }
            return totals(listOf("Cups" to cups.size, "Titles" to cups.count { winner(it) == teamId }, "Matches" to ms.size,
                "Wins" to ms.count { wins(it, teamId) }, "Draws" to ms.count { result(it) == 3 }, "Losses" to ms.count { result(it) != 3 && !wins(it, teamId) },
                "Goals for" to ms.sumOf { goals(it, teamId) }, "Goals against" to ms.sumOf { goals(it, if (it.TeamA == teamId) it.TeamB else it.TeamA) }))
        }
        fun teamCups(call: Call) = cupsOf(team(call.int("teamId")).TeamId).filter { call.int("year") == 0 || date(it.StartDay).year == call.int("year") }
            .sortedByDescending { it.StartDay }
        /** Matches newest first, page [n] (1-based) of 10. */
        fun newest(list: List<Pair<CCup, CMatch>>, n: Int) = list.sortedByDescending { kickoff(it.second) }.page(n, 10).map { (c, m) -> matchView(c, m) }
    }

    /** A small PNG of one colour ("RRGGBB"): the feed's logos. */
    fun solidPng(hex: String, size: Int = 64): ByteArray {
        val rgb = hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        val raw = ByteArrayOutputStream().apply { repeat(size) { write(0); repeat(size) { write(rgb) } } }.toByteArray()
        val out = ByteArrayOutputStream().apply { write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }
        fun chunk(type: String, data: ByteArray) {
            val body = type.toByteArray() + data
            out.write(ByteBuffer.allocate(4).putInt(data.size).array())
            out.write(body)
            out.write(ByteBuffer.allocate(4).putInt(CRC32().apply { update(body) }.value.toInt()).array())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", ByteArrayOutputStream().also { DeflaterOutputStream(it).use { z -> z.write(raw) } }.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun Call.feed() = Feed(store.cupsSeeds.api, System.currentTimeMillis() / 1000)
    private fun Call.curated() = Curated(store.cupsSeeds.cups,
        store.seed("sports.json").asJsonArray.map { Gson().fromJson(it, Map::class.java).mapKeys { (k, _) -> k as String } }, System.currentTimeMillis())
    private fun Call.epochDay(): Long = runCatching { LocalDate.parse(str("date").trim().take(10)).toEpochDay() }.getOrNull()
        ?: throw Fail("The date is not valid.")

    init {
        on("cups_api_sports") { feed().let { f -> f.seed.sports.map { f.sportView(it) } } }
        on("cups_api_categories") { feed().let { f -> f.seed.categories.filter { it.sport == int("sport_id") }.map { f.categoryView(it) } } }
        on("cups_api_events-schedule-by-date") {
            val f = feed()
            val day = epochDay()
            f.seed.tournaments.filter { f.category(it).sport == int("sport_id") }.flatMap { f.fixtures(it, day) }.sortedBy { it.start }.map { f.eventView(it) }
        }
        on("cups_api_events-schedule-by-category") {
            val f = feed()
            val day = epochDay()
            f.seed.tournaments.filter { it.category == int("category_id") }.flatMap { f.fixtures(it, day) }.sortedBy { it.start }.map { f.eventView(it) }
        }
        on("cups_api_events-data") { feed().let { f -> f.eventView(f.fixture(int("event_id"))) } }
        on("cups_api_events-statistics") { feed().let { f -> f.statisticsView(f.fixture(int("event_id"))) } }
        on("cups_api_events-lineups") {
            val f = feed()
            val e = f.fixture(int("event_id"))
            mapOf("confirmed" to (f.play(e).code != 0), "home" to f.lineupView(e, e.home), "away" to f.lineupView(e, e.away))
        }
        on("cups_api_team-data") {
            val f = feed()
            val team = f.team(int("team_id")) ?: throw Fail("This team is not available.")
            val c = f.category(f.home(team))
            f.teamView(team) + mapOf("tournament" to f.tournamentView(f.home(team)),
                "manager" to mapOf("id" to team.id * 10, "name" to team.manager, "shortName" to team.manager,
                    "country" to mapOf("name" to team.managerCountry)),
                "venue" to mapOf("id" to team.id * 10, "stadium" to mapOf("name" to team.stadium, "capacity" to team.capacity),
                    "city" to mapOf("name" to team.city), "country" to mapOf("alpha2" to c.alpha2, "name" to c.name)))
        }
        on("cups_api_team-logo") {
            val team = feed().team(int("team_id"))?.takeUnless { it.noLogo } ?: throw Fail("This team has no logo.")
            Base64.getEncoder().encodeToString(solidPng(team.color))
        }
        on("cups_api_unique-tournaments-logo") {
            val t = feed().seed.tournaments.firstOrNull { it.id == int("unique_tournament_id") } ?: throw Fail("This tournament has no logo.")
            Base64.getEncoder().encodeToString(solidPng(t.color))
        }
        on("cups_api_seasons-standings") {
            val f = feed()
            val (t, e) = f.season(int("seasons_id"), int("unique_tournament_id"))
            if (t.cup) emptyList() else listOf(f.standingView(t, e, str("standing_type", "total").ifEmpty { "total" }))
        }
        on("cups_api_seasons-cup-trees") {
            val f = feed()
            val (t, e) = f.season(int("seasons_id"), int("unique_tournament_id"))
            if (t.cup) listOf(f.cupTreeView(t, e)) else emptyList()
        }
        on("cups_api_seasons-events") {
            val f = feed()
            val (t, e) = f.season(int("seasons_id"), int("unique_tournament_id"))
            // Pages of 10 from the season's end backwards (page 0 = the last 10), each page in start order.
            val all = f.seasonFixtures(t, e).sortedByDescending { it.start }
            val page = int("page").coerceAtLeast(0)
            mapOf("events" to all.drop(page * 10).take(10).reversed().map { f.eventView(it) }, "hasNextPage" to (all.size > (page + 1) * 10))
        }

        on("cups_active_cups") {
            val cu = curated()
            val year = cu.date(0).year
            fun entry(c: CCup, matches: List<CMatch>) = mapOf("Cup" to cu.cupView(c), "Matches" to matches.sortedBy { cu.kickoff(it) }.map { cu.matchView(c, it) })
            mapOf("active" to cu.seed.cups.filter { it.EndDay >= 0 }.sortedWith(compareBy({ !it.Pinned }, { it.StartDay })).map { c ->
                val (done, next) = c.Matches.partition { cu.played(it) }
                entry(c, done.sortedByDescending { cu.kickoff(it) }.take(2) + next.sortedBy { cu.kickoff(it) }.take(2))
            }, "pastYear" to cu.seed.cups.filter { it.EndDay < 0 && cu.date(it.StartDay).year >= year - 1 }.sortedByDescending { it.StartDay }.map { c ->
                entry(c, c.Matches.filter { it.Level == c.Matches.maxOf { m -> m.Level } })
            })
        }
        on("cups_cup") { curated().let { it.cupView(it.cup(int("cupId"))) } }
        on("cups_cup_totals") {
            val cu = curated()
            val c = cu.cup(int("cupId"))
            val events = c.Matches.flatMap { cu.events(it) }
            cu.totals(listOf("Teams" to c.Groups.sumOf { it.Teams.size }, "Matches" to c.Matches.size, "Played" to c.Matches.count { cu.played(it) },
                "Goals" to events.count { it.type.goal }, "Penalty goals" to events.count { it.type.goal && it.type.SubEventTitle == "Penalty" },
                "Yellow cards" to events.count { it.type.EventTitle == "Yellow card" }, "Red cards" to events.count { it.type.EventTitle == "Red card" },
                "Audience" to c.Matches.filter { cu.played(it) }.sumOf { it.Audience }))
        }
        on("cups_cup_standings") {
            val cu = curated()
            val c = cu.cup(int("cupId"))
            val levels = c.Levels.sortedBy { it.GroupLevel }
            mapOf("GroupLevels" to levels.filter { it.GroupLevel == 1 && c.Groups.isNotEmpty() }.map { l ->
                mapOf("Level" to mapOf("GroupLevel" to l.GroupLevel, "LevelTitle" to l.LevelTitle), "Standing" to c.Groups.mapIndexed { i, g ->
                    mapOf("Group" to mapOf("CupId" to c.CupId, "GroupName" to g.GroupName, "GroupTitle" to g.GroupTitle, "GroupLevel" to 1, "GroupStage" to 1,
                        "GroupOrder" to i + 1, "LevelTitle" to l.LevelTitle), "Standing" to cu.groupRows(c, g))
                })
            }, "KnockOut" to levels.filter { it.GroupLevel > 1 }.map { l ->
                mapOf("Level" to mapOf("GroupLevel" to l.GroupLevel, "LevelTitle" to l.LevelTitle),
                    "Matches" to c.Matches.filter { it.Level == l.GroupLevel }.sortedBy { cu.kickoff(it) }.map { cu.matchView(c, it) })
            })
        }
        on("cups_cup_matches") {
            val cu = curated()
            val c = cu.cup(int("cupId"))
            c.Matches.filter { str("group_name").isEmpty() || it.Group == str("group_name") }.sortedBy { cu.kickoff(it) }
                .page(int("page_number"), 10).map { cu.matchView(c, it) }
        }
        on("cups_cup_teams") {
            val cu = curated()
            val c = cu.cup(int("cupId"))
            c.Groups.filter { str("group_name").isEmpty() || it.GroupName == str("group_name") }.flatMap { it.Teams }.distinct()
                .map { cu.teamView(cu.team(it), c.CupId) }
        }
        on("cups_sport_matches") { curated().let { cu -> cu.newest(cu.matches.filter { it.first.SportId == int("sportId") }, int("page_number")) } }
        on("cups_match") { curated().let { cu -> cu.match(int("cupId"), int("matchId")).let { (c, m) -> cu.matchView(c, m) } } }
        on("cups_match_detail") {
            val cu = curated()
            val (c, m) = cu.match(int("cupId"), int("matchId"))
            mapOf("DateTime" to "${cu.date(m.Day)} ${m.Time}", "TeamAMatchDetail" to cu.detailView(c, m, true),
                "TeamBMatchDetail" to cu.detailView(c, m, false), "Stadium" to cu.stadiumView(cu.stadium(m.StadiumId)))
        }
        on("cups_match_lineups") {
            val cu = curated()
            val (c, m) = cu.match(int("cupId"), int("matchId"))
            if (setOf(int("teamAId"), int("teamBId")) != setOf(m.TeamA, m.TeamB)) throw Fail("These teams do not play in this match.")
            fun side(teamId: Int) = cu.men(teamId, m.Day).mapIndexed { i, man ->
                val v = cu.manView(man)
                mapOf("PositionOrder" to i + 1, "PositionId" to man.PositionType, "ManId" to man.ManId, "ManFullname" to man.Fullname,
                    "ShirtName" to v["ShirtName"], "ShirtNumber" to "${man.ShirtNumber}", "PositionTitle" to v["PositionTitle"],
                    "PositionShortTitle" to v["PositionShortTitle"], "ManImage" to v["ImageUrl"])
            }
            val (a, b) = side(int("teamAId")) to side(int("teamBId"))
            mapOf("aLineups" to a.take(c.LineupSize), "aSubsL" to a.drop(c.LineupSize), "bLineups" to b.take(c.LineupSize), "bSubsL" to b.drop(c.LineupSize))
        }
        on("cups_match_events") {
            val cu = curated()
            val (c, m) = cu.match(int("cupId"), int("matchId"))
            cu.events(m).mapIndexed { i, e ->
                val team = cu.team(e.man.TeamId)
                mapOf("MatchEventId" to m.MatchId * 100 + i + 1, "ManId" to e.man.ManId, "EventTime" to "%02d:%02d:00".format(e.minute / 60, e.minute % 60),
                    "EventTitle" to e.type.EventTitle, "SubEventTitle" to e.type.SubEventTitle, "EventLogo" to e.type.EventLogo,
                    "EventDescription" to "${e.type.EventTitle} - ${e.man.Fullname} (${team.ShortName})", "TargetPlayerName" to e.man.Fullname,
                    "TargetPlayerImage" to "cups-man.png", "TargetTeamId" to team.TeamId, "TargetTeamLogo" to team.Logo,
                    "RoundTypeTitle" to if (e.minute <= c.Minutes / 2) "First half" else "Second half")
            }
        }
        on("cups_match_gallery") {
            val cu = curated()
            val (_, m) = cu.match(int("cupId"), int("matchId"))
            val photos = if (cu.played(m) && (str("group_name").isEmpty() || str("group_name") == m.Group)) m.Gallery ?: emptyList() else emptyList()
            photos.mapIndexed { i, (image, title) ->
                mapOf("ImageId" to m.MatchId * 100L + i + 1, "IsFirst" to (i == 0), "Category" to m.Group, "Title" to title, "ImageUrl" to image,
                    "ParentRowId" to "${m.MatchId}", "SortOrder" to i + 1, "PersonId" to 0, "IsContent" to true)
            }.page(int("page_number"), 10)
        }
        on("cups_team") { curated().let { it.teamView(it.team(int("teamId"))) } }
        on("cups_team_matches") {
            val cu = curated()
            val id = cu.team(int("teamId")).TeamId
            cu.newest(cu.matches.filter { it.second.TeamA == id || it.second.TeamB == id }, int("page_number"))
        }
        on("cups_team_matches_with_team") {
            val cu = curated()
            val pair = setOf(cu.team(int("teamId")).TeamId, cu.team(int("target_teamId")).TeamId)
            cu.newest(cu.matches.filter { setOf(it.second.TeamA, it.second.TeamB) == pair }, int("page_number"))
        }
        on("cups_team_current_mans") {
            val cu = curated()
            cu.men(cu.team(int("teamId")).TeamId, 0).filter { it.Left == null }.page(int("page_number"), 20).map { cu.manView(it) }
        }
        on("cups_team_cups") { curated().let { cu -> cu.teamCups(this).map { cu.cupView(it) } } }
        on("cups_team_totals") { curated().let { cu -> cu.teamTotals(int("teamId"), cu.teamCups(this)) } }
        on("cups_team_infos") {
            val cu = curated()
            val cups = cu.teamCups(this)
            mapOf("Cups" to cups.map { cu.cupView(it) }, "Totals" to cu.teamTotals(int("teamId"), cups))
        }
        on("cups_stadium") { curated().let { it.stadiumView(it.stadium(int("stadiumId"))) } }
        on("cups_stadium_detail") { curated().let { it.stadiumView(it.stadium(int("stadiumId"))) } }
        on("cups_stadium_matches") {
            val cu = curated()
            val id = cu.stadium(int("stadiumId")).StadiumId
            cu.newest(cu.matches.filter { it.second.StadiumId == id }, int("page_number"))
        }
    }
}
