/*
 * Wraps named remote calls of the "Cups" service as extension functions on Services.Cups, each
 * building a JSONObject of parameters and passing it to a newly created Server's Do together with
 * Auth.authToken, the class name and a prefixed method name. The only state they share is the two
 * top-level values below and the token and person id read from Auth at the moment of each call, so
 * calls do not depend on one another's order. Every callback prints the response object to
 * standard output and then hands the object and error, unchanged, to the caller's receiver. No
 * function parses the response or checks the error itself; that is left to the receiver.
 */
package app.cyrilix.de.base.network.services

import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.network.Server
import org.json.JSONObject

/**
 * Used twice: as the service name passed to Do and as the source of the method prefix, so renaming
 * it changes both values.
 */
private val className = "Cups"
/**
 * Computed once when the file is initialised: "Cups".lowercase() + "_" gives "cups_", so the
 * suffix "api_sports" is sent as "cups_api_sports".
 */
private val methodPrefix = className.lowercase() + "_"

/**
 * Takes no id from the caller; the personId is read from Auth when the call is made, so it
 * reflects whoever is signed in at that moment.
 */
fun Services.Cups.getAPISports(receiver: (JSONObject?, Throwable?) -> Unit) {
    // A new Server instance is created per request, and the token is read at call time rather than
    // captured ahead of time.
    Server().Do(Auth.authToken, className, methodPrefix +"api_sports", JSONObject().put("personId", Auth.personId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        // The receiver gets exactly what Do delivered. The print before it uses print rather than
        // println, so successive responses run together on one line, and a null object prints as
        // "null".
        receiver.invoke(obj, error)
    }
}

/**
 * The api_ calls use snake_case keys such as "sport_id", while other calls, such as
 * getSportMatches, send "sportId"; each key must match what its own endpoint expects.
 */
fun Services.Cups.getAPICategories(sportId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"api_categories", JSONObject().put("sport_id", sportId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

/**
 * The date string is sent as given, without any formatting or validation, so the caller must
 * supply the format the endpoint expects.
 */
fun Services.Cups.getAPIEventsByCategory(categoryId: Int, dateString: String, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"api_events-schedule-by-category", JSONObject().put("category_id", categoryId).put("date", dateString)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

/**
 * Same date handling as the by-category call, but keyed by sport instead of by category.
 */
fun Services.Cups.getAPIEventsByDate(sportId: Int, dateString: String, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"api_events-schedule-by-date", JSONObject().put("sport_id", sportId).put("date", dateString)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

fun Services.Cups.getAPIUniqueTournamentLogo(uniqueTournamentId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"api_unique-tournaments-logo", JSONObject().put("unique_tournament_id", uniqueTournamentId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

fun Services.Cups.getAPIEventData(eventId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"api_events-data", JSONObject().put("event_id", eventId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

fun Services.Cups.getAPIEventStatics(eventId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"api_events-statistics", JSONObject().put("event_id", eventId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

fun Services.Cups.getAPIEventLineups(eventId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"api_events-lineups", JSONObject().put("event_id", eventId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

fun Services.Cups.getAPITeamLogo(teamId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"api_team-logo", JSONObject().put("team_id", teamId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

fun Services.Cups.getAPITeamData(teamId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"api_team-data", JSONObject().put("team_id", teamId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

/**
 * The standingType default "total" is always sent, so the "standing_type" key is present even when
 * the caller omits it.
 */
fun Services.Cups.getAPISeasonStanding(seasonsId: Int, uniqueTournamentId: Int, standingType: String = "total", receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"api_seasons-standings", JSONObject().put("seasons_id", seasonsId).put("unique_tournament_id", uniqueTournamentId).put("standing_type", standingType)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

fun Services.Cups.getAPISeasonsCupTrees(seasonsId: Int, uniqueTournamentId: Int,  receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"api_seasons-cup-trees", JSONObject().put("seasons_id", seasonsId).put("unique_tournament_id", uniqueTournamentId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

/**
 * This endpoint pages with the key "page", not "page_number" as the cup, team and stadium lists
 * do.
 */
fun Services.Cups.getAPISeasonsEvents(seasonsId: Int, uniqueTournamentId: Int, page: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"api_seasons-events", JSONObject().put("seasons_id", seasonsId).put("unique_tournament_id", uniqueTournamentId).put("page", page)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

/**
 * Sends the same Auth-derived personId as getAPISports, under the same "personId" key.
 */
fun Services.Cups.getActiveCups(receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"active_cups", JSONObject().put("personId", Auth.personId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

fun Services.Cups.getCup(cupId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"cup", JSONObject().put("cupId", cupId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

fun Services.Cups.getCupTotals(cupId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"cup_totals", JSONObject().put("cupId", cupId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

fun Services.Cups.getCupStandings(cupId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"cup_standings", JSONObject().put("cupId", cupId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

/**
 * groupName is optional here; the empty default means no group filter key is sent at all.
 */
fun Services.Cups.getCupMatches(cupId: Int, pageNumber: Int, groupName: String = "", receiver: (JSONObject?, Throwable?) -> Unit) {
    var params = JSONObject().put("cupId", cupId).put("page_number", pageNumber)
    // count() > 0 is a plain length check, so "" omits the key while a single space " " is still
    // sent as the group name.
    if (groupName.count() > 0) {
        // JSONObject.put returns the same object, so the reassignment keeps pointing at the one
        // params instance.
        params = params.put("group_name", groupName)
    }
    Server().Do(Auth.authToken, className, methodPrefix +"cup_matches", params) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

fun Services.Cups.getSportMatches(sportId: Int, pageNumber: Int, groupName: String = "", receiver: (JSONObject?, Throwable?) -> Unit) {
    // Only "sportId" and "page_number" go into the request for sport matches.
    Server().Do(Auth.authToken, className, methodPrefix +"sport_matches", JSONObject().put("sportId", sportId).put("page_number", pageNumber)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

/**
 * Match lookups are keyed by the pair cupId and matchId rather than by matchId alone.
 */
fun Services.Cups.getMatch(cupId: Int, matchId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"match", JSONObject().put("cupId", cupId).put("matchId", matchId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

/**
 * Both team ids are sent alongside the cup and match ids, under the keys "teamAId" and "teamBId".
 */
fun Services.Cups.getMatchLineups(cupId: Int, matchId: Int, teamAId: Int, teamBId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"match_lineups", JSONObject().put("cupId", cupId).put("matchId", matchId).put("teamAId", teamAId).put("teamBId", teamBId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

fun Services.Cups.getMatchEvents(cupId: Int, matchId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"match_events", JSONObject().put("cupId", cupId).put("matchId", matchId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

fun Services.Cups.getMatchDetail(cupId: Int, matchId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"match_detail", JSONObject().put("cupId", cupId).put("matchId", matchId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

/**
 * Unlike getCupMatches and getCupTeams, "group_name" is always added here, even when groupName is
 * empty.
 */
fun Services.Cups.getMatchGallery(cupId: Int, matchId: Int, groupName: String, pageNumber: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"match_gallery", JSONObject().put("page_number", pageNumber).put("cupId", cupId).put("matchId", matchId).put("group_name", groupName)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

/**
 * Uses the same optional-group rule as getCupMatches: the "group_name" key is added only when the
 * name has at least one character.
 */
fun Services.Cups.getCupTeams(cupId: Int, groupName: String = "", receiver: (JSONObject?, Throwable?) -> Unit) {
    var params = JSONObject().put("cupId", cupId)
    if (groupName.count() > 0) {
        params = params.put("group_name", groupName)
    }
    Server().Do(Auth.authToken, className, methodPrefix +"cup_teams", params) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

fun Services.Cups.getTeam(teamId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"team", JSONObject().put("teamId", teamId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

fun Services.Cups.getTeamMatches(teamId: Int, pageNumber: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"team_matches", JSONObject().put("teamId", teamId).put("page_number", pageNumber)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

/**
 * Pages the list with "page_number" in the same way as getTeamMatches.
 */
fun Services.Cups.getTeamCurrentMans(teamId: Int, pageNumber: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"team_current_mans", JSONObject().put("teamId", teamId).put("page_number", pageNumber)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

/**
 * The year default 0 is still sent, so the "year" key is always present. Calling getTeamTotals(5)
 * sends {"teamId":5,"year":0}.
 */
fun Services.Cups.getTeamTotals(teamId: Int, year: Int = 0, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"team_totals", JSONObject().put("teamId", teamId).put("year", year)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

/**
 * Same year handling as getTeamTotals: 0 is sent when the caller gives no year.
 */
fun Services.Cups.getTeamCups(teamId: Int, year: Int = 0, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"team_cups", JSONObject().put("teamId", teamId).put("year", year)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

/**
 * Same year handling again; only the method suffix "team_infos" differs.
 */
fun Services.Cups.getTeamInfos(teamId: Int, year: Int = 0, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"team_infos", JSONObject().put("teamId", teamId).put("year", year)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

/**
 * teamAId goes under "teamId" and teamBId under "target_teamId", and the remote method is
 * "cups_team_matches_with_team", so the function name does not match the endpoint name.
 */
fun Services.Cups.getMatchesBetweenTeams(teamAId: Int, teamBId: Int, pageNumber: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"team_matches_with_team", JSONObject().put("teamId", teamAId).put("target_teamId", teamBId).put("page_number", pageNumber)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

/**
 * The stadium calls key on "stadiumId"; this one sends no paging value.
 */
fun Services.Cups.getStadium(stadiumId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"stadium", JSONObject().put("stadiumId", stadiumId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

/**
 * Adds "page_number" to the stadium id, so the caller moves through the list one page number at a
 * time.
 */
fun Services.Cups.getStadiumMatches(stadiumId: Int, pageNumber: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"stadium_matches", JSONObject().put("stadiumId", stadiumId).put("page_number", pageNumber)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}

/**
 * Sends the same single "stadiumId" parameter as getStadium but calls the "stadium_detail" method.
 */
fun Services.Cups.getStadiumDetail(stadiumId: Int,receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, methodPrefix +"stadium_detail", JSONObject().put("stadiumId", stadiumId)) { obj: JSONObject?, error: Throwable? ->
        System.out.print(obj?.toString())
        receiver.invoke(obj, error)
    }
}
