/*
 * Wraps each on-street server action in a Kotlin extension on Services.OnStreet. Most functions
 * build a JSONObject from their arguments, and some forward a caller-built object. Every request
 * then goes to a new Server instance's Do, together with Auth.authToken, the shared className and
 * an action name. The callback's response and error go straight to the caller's receiver. Identity
 * and location values are read from Auth at the moment each function is called, and the functions
 * keep no state of their own. loadTeamInfo is the one path with extra logic: it checks CashData
 * first, calls the private getTeam only on a miss, then parses the reply with Gson and caches it.
 */
package app.cyrilix.de.base.network.services

import android.util.Log
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.cashing.CashData
import app.cyrilix.de.base.enums.onstreet.OSNewsTargetType
import app.cyrilix.de.base.enums.onstreet.OSParticipantRequestTargetType
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.model.onstreet.OSTeamInfo
import app.cyrilix.de.base.network.Server
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * Passed as the second argument of every Server().Do call in this file, next to action names that
 * also carry the onstreet_ prefix, so changing it changes every request sent from here.
 */
private const val className = "onstreet"

/**
 * Sends only each sport's baseGroupsId, joined with commas into one string field, plus the
 * target's enum value and id; for sports with ids 3 and 8 the payload holds sport_ids "3,8".
 */
fun Services.OnStreet.addLinkedSports(targetId: Int, targetType: OSParticipantType, sports: List<OSSportInfo>, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("sport_ids", sports.map { x -> x.baseGroupsId } .joinToString(","))
    json.put("targetType", targetType.value)
    json.put("targetId", targetId)
    Server().Do(Auth.authToken, className, "onstreet_linkedSports_add", json) { response, th -> receiver(response, th) }
}

/**
 * Carries no person or target id; the comma-joined sport ids are the only payload besides the
 * token passed to Do.
 */
fun Services.OnStreet.registerPerson(sports: List<OSSportInfo>, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("sport_ids", sports.map { x -> x.baseGroupsId } .joinToString(","))
    Server().Do(Auth.authToken, className, "onstreet_register_person", json) { response, th -> receiver(response, th) }
}

/**
 * The page number is fixed at 1, so this function cannot page through linked sports.
 */
fun Services.OnStreet.getPersonSports(targetId: Int, targetType: OSParticipantType, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("page_number", 1)
    json.put("targetType", targetType.value)
    json.put("targetId", targetId)
    Server().Do(Auth.authToken, className, "onstreet_linkedSports", json) { response, th -> receiver(response, th) }
}

/**
 * Location is not a parameter: latitude and longitude are read from Auth when the call is made, so
 * a changed default position takes effect on the next search.
 */
fun Services.OnStreet.getNearbyPlayers(searchText: String, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("searchText", searchText)
    json.put("latitude", Auth.personDefaultLatitude)
    json.put("longitude", Auth.personDefaultLongitude)
    Server().Do(Auth.authToken, className, "onstreet_nearby_players", json) { response, th -> receiver(response, th) }
}

/**
 * Same payload shape as getNearbyPlayers; only the action name differs.
 */
fun Services.OnStreet.getNearbyCups(searchText: String, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("searchText", searchText)
    json.put("latitude", Auth.personDefaultLatitude)
    json.put("longitude", Auth.personDefaultLongitude)
    Server().Do(Auth.authToken, className, "onstreet_nearby_cups", json) { response, th -> receiver(response, th) }
}

/**
 * Same payload shape as getNearbyPlayers and getNearbyCups, sent to the teams action.
 */
fun Services.OnStreet.getNearbyTeams(searchText: String, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("searchText", searchText)
    json.put("latitude", Auth.personDefaultLatitude)
    json.put("longitude", Auth.personDefaultLongitude)
    Server().Do(Auth.authToken, className, "onstreet_nearby_teams", json) { response, th -> receiver(response, th) }
}

/**
 * Forwards the caller's JSONObject unchanged, so the field names for a new match are chosen
 * entirely by the caller.
 */
fun Services.OnStreet.newMatch(params: JSONObject, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, "onstreet_create_new_match", params) { response, th -> receiver(response, th) }
}

/**
 * Like newMatch, the payload is passed through untouched.
 */
fun Services.OnStreet.newTeam(params: JSONObject, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, "onstreet_create_new_team", params) { response, th -> receiver(response, th) }
}

/**
 * Like newMatch, the payload is passed through untouched.
 */
fun Services.OnStreet.newCup(params: JSONObject, receiver: (JSONObject?, Throwable?) -> Unit) {
    Server().Do(Auth.authToken, className, "onstreet_create_new_cup", params) { response, th -> receiver(response, th) }
}

/**
 * The payload holds a file name string, not image data.
 */
fun Services.OnStreet.updateTeamLogo(teamId: Int, filename: String, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("teamId", teamId)
    json.put("logo", filename)
    Server().Do(Auth.authToken, className, "onstreet_team_update_logo", json) { response, th -> receiver(response, th) }
}

/**
 * Same shape as updateTeamLogo, keyed by cupId instead of teamId.
 */
fun Services.OnStreet.updateCupLogo(cupId: Int, filename: String, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("cupId", cupId)
    json.put("logo", filename)
    Server().Do(Auth.authToken, className, "onstreet_cup_update_logo", json) { response, th -> receiver(response, th) }
}

/**
 * The answer arrives only as the raw response; nothing here turns it into a boolean.
 */
fun Services.OnStreet.isUniqueNameExist(uniqueName: String, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("uniqueName", uniqueName)
    Server().Do(Auth.authToken, className, "onstreet_team_unique_name_exist", json) { response, th -> receiver(response, th) }
}

/**
 * Always reports on the signed-in person, since personId comes from Auth and no other id can be
 * passed.
 */
fun Services.OnStreet.gerPersonStatics(receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("personId", Auth.personId)
    Server().Do(Auth.authToken, className, "onstreet_person_statics", json) { response, th -> receiver(response, th) }
}

/**
 * Uses Auth.personId as player_id, unlike getPersonTeamsAsOwner and getPlayerMatches, which accept
 * any player id.
 */
fun Services.OnStreet.getPersonTeams(pageNumber: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("player_id", Auth.personId)
    json.put("page_number", pageNumber)
    Server().Do(Auth.authToken, className, "onstreet_person_teams", json) { response, th -> receiver(response, th) }
}

/**
 * Adds parentCupId to the same player and paging fields that getPersonTeams sends.
 */
fun Services.OnStreet.getPersonCups(pageNumber: Int, parentCupId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("player_id", Auth.personId)
    json.put("parentCupId", parentCupId)
    json.put("page_number", pageNumber)
    Server().Do(Auth.authToken, className, "onstreet_person_cups", json) { response, th -> receiver(response, th) }
}

/**
 * Sends the given playerId rather than the signed-in person's id.
 */
fun Services.OnStreet.getPersonTeamsAsOwner(playerId: Int, pageNumber: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("player_id", playerId)
    json.put("page_number", pageNumber)
    Server().Do(Auth.authToken, className, "onstreet_person_teams_as_owner", json) { response, th -> receiver(response, th) }
}

fun Services.OnStreet.getPlayerMatches(playerId: Int, pageNumber: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("player_id", playerId)
    json.put("page_number", pageNumber)
    Server().Do(Auth.authToken, className, "onstreet_person_matches", json) { response, th -> receiver(response, th) }
}

/**
 * Paged lists keyed by a single id share one shape, the id key plus page_number, as getCupMatches
 * below does with cupId.
 */
fun Services.OnStreet.getTeamMatches(teamId: Int, pageNumber: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("teamId", teamId)
    json.put("page_number", pageNumber)
    Server().Do(Auth.authToken, className, "onstreet_team_matches", json) { response, th -> receiver(response, th) }
}

fun Services.OnStreet.getCupMatches(cupId: Int, pageNumber: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("cupId", cupId)
    json.put("page_number", pageNumber)
    Server().Do(Auth.authToken, className, "onstreet_cup_matches", json) { response, th -> receiver(response, th) }
}

/**
 * Reads standings with cupId as the only field.
 */
fun Services.OnStreet.getGroupStandingByCup(cupId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("cupId", cupId)
    Server().Do(Auth.authToken, className, "onstreet_cup_group_standing", json) { response, th -> receiver(response, th) }
}

/**
 * Uses the same action name as getGroupStandingByCup; the payloads differ only by the added rows
 * field.
 */
fun Services.OnStreet.publishGroupStandings(cupId:Int, rows: List<JSONObject>, receiver: (JSONObject?, Throwable?) -> Unit){
    var json = JSONObject()
    json.put("cupId", cupId)
    // rows goes out as JSON text inside a string field, not as a nested array: two rows become the
    // single string "[{...},{...}]".
    json.put("rows", JSONArray(rows).toString())
    Server().Do(Auth.authToken, className, "onstreet_cup_group_standing", json) { response, th -> receiver(response, th) }
}

fun Services.OnStreet.getCup(cupId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("cupId", cupId)
    Server().Do(Auth.authToken, className, "onstreet_cup", json) { response, th -> receiver(response, th) }
}

/**
 * Private because its one caller in this file, loadTeamInfo, wraps the raw response in cache
 * lookup and parsing.
 */
private fun Services.OnStreet.getTeam(teamId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("teamId", teamId)
    Server().Do(Auth.authToken, className, "onstreet_team", json) { response, th -> receiver(response, th) }
}

fun Services.OnStreet.getMatch(matchId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("matchId", matchId)
    Server().Do(Auth.authToken, className, "onstreet_match", json) { response, th -> receiver(response, th) }
}

/**
 * Sends the same action and payload as getNewsList with OSNewsTargetType.MATCH.
 */
fun Services.OnStreet.getMatchNews(pageNumber: Int, matchId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("matchId", matchId)
    json.put("page_number", pageNumber)
    Server().Do(Auth.authToken, className, "onstreet_news_match", json) { response, th -> receiver(response, th) }
}

/**
 * Sends the same action and payload as getNewsList with OSNewsTargetType.TEAM.
 */
fun Services.OnStreet.getTeamNews(pageNumber: Int, teamId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("teamId", teamId)
    json.put("page_number", pageNumber)
    Server().Do(Auth.authToken, className, "onstreet_news_team", json) { response, th -> receiver(response, th) }
}

/**
 * Chooses both the id key and the action suffix from targetType; for CUP with id 7 on page 2 it
 * sends {"cupId":7,"page_number":2} to onstreet_news_cup.
 */
fun Services.OnStreet.getNewsList(pageNumber: Int, targetType: OSNewsTargetType, targetId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    val idStr: String
    val func: String
    when(targetType) {
        OSNewsTargetType.MATCH -> {
            func = "news_match"
            idStr = "matchId"
        }
        OSNewsTargetType.TEAM -> {
            idStr = "teamId"
            func = "news_team"
        }
        OSNewsTargetType.CUP -> {
            idStr = "cupId"
            func = "news_cup"
        }
        else -> {
            // Every target type other than MATCH, TEAM and CUP lands here, and targetId is then
            // sent as playerId for the followings feed.
            idStr = "playerId"
            func = "news_followings"
        }
    }
    json.put(idStr, targetId)
    json.put("page_number", pageNumber)
    // The chosen suffix is prefixed with onstreet_ here, so the when branches hold only the part
    // after the prefix.
    Server().Do(Auth.authToken, className, "onstreet_$func", json) { response, th -> receiver(response, th) }
}

/**
 * targetType is a raw Int rather than an enum, so the caller must pass the numeric code itself.
 */
fun Services.OnStreet.addNews(targetType: Int, targetId: Int, newsContent: String, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("targetType", targetType)
    json.put("targetId", targetId)
    json.put("description", newsContent)
    Server().Do(Auth.authToken, className, "onstreet_news_add", json) { response, th -> receiver(response, th) }
}

/**
 * News and comment ids are Long, while team, cup and match ids in this file are Int.
 */
fun Services.OnStreet.deleteNews(newsId: Long, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("newsId", newsId)
    Server().Do(Auth.authToken, className, "onstreet_news_delete", json) { response, th -> receiver(response, th) }
}

/**
 * Sends the new text under description, the same key addNews uses.
 */
fun Services.OnStreet.editNews(newsId: Long, newsContent: String, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("newsId", newsId)
    json.put("description", newsContent)
    Server().Do(Auth.authToken, className, "onstreet_news_edit", json) { response, th -> receiver(response, th) }
}

fun Services.OnStreet.getMatchComments(pageNumber: Int, matchId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("matchId", matchId)
    json.put("page_number", pageNumber)
    Server().Do(Auth.authToken, className, "onstreet_comments_match", json) { response, th -> receiver(response, th) }
}

/**
 * The second parameter is sent under the teamId key.
 */
fun Services.OnStreet.getTeamComments(pageNumber: Int, matchId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("teamId", matchId)
    json.put("page_number", pageNumber)
    Server().Do(Auth.authToken, className, "onstreet_comments_team", json) { response, th -> receiver(response, th) }
}

fun Services.OnStreet.getCupComments(pageNumber: Int, cupId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("cupId", cupId)
    json.put("page_number", pageNumber)
    Server().Do(Auth.authToken, className, "onstreet_comments_cup", json) { response, th -> receiver(response, th) }
}

/**
 * Mirrors addNews: raw Int target type and id, with the text under comment.
 */
fun Services.OnStreet.addComment(targetType: Int, targetId: Int, comment: String, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("targetType", targetType)
    json.put("targetId", targetId)
    json.put("comment", comment)
    Server().Do(Auth.authToken, className, "onstreet_comments_add", json) { response, th -> receiver(response, th) }
}

/**
 * Takes a Long id, like deleteNews.
 */
fun Services.OnStreet.deleteComment(commentId: Long, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("commentId", commentId)
    Server().Do(Auth.authToken, className, "onstreet_comments_delete", json) { response, th -> receiver(response, th) }
}

/**
 * Uses the participantRequestId key that accept and reject also use.
 */
fun Services.OnStreet.getParticipantRequest(participantRequestId: Long, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("participantRequestId", participantRequestId)
    Server().Do(Auth.authToken, className, "onstreet_participants_request", json) { response, th -> receiver(response, th) }
}

/**
 * The target type goes out as the enum's value, not its name.
 */
fun Services.OnStreet.getParticipantRequestByTarget(targetId: Int, targetType: OSParticipantRequestTargetType, pageNumber: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("page_number", pageNumber)
    json.put("targetType", targetType.value)
    json.put("targetId", targetId)
    Server().Do(Auth.authToken, className, "onstreet_participants_requests_by_target", json) { response, th -> receiver(response, th) }
}

/**
 * Keyed by the participant's side of a request, unlike getParticipantRequestByTarget, which is
 * keyed by the target.
 */
fun Services.OnStreet.getParticipantRequestByParticipant(participantId: Int, participantType: OSParticipantType, pageNumber: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("page_number", pageNumber)
    json.put("participantType", participantType.value)
    json.put("participantId", participantId)
    Server().Do(Auth.authToken, className, "onstreet_participants_requests_by_participant", json) { response, th -> receiver(response, th) }
}

/**
 * No person id is sent; only the page number accompanies the token.
 */
fun Services.OnStreet.getParticipantRequestByPerson(pageNumber: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("page_number", pageNumber)
    Server().Do(Auth.authToken, className, "onstreet_participants_requests_by_person", json) { response, th -> receiver(response, th) }
}

/**
 * Despite the get prefix, this sends the accept action for one request id, and the outcome arrives
 * in the raw response.
 */
fun Services.OnStreet.getParticipantRequestAccept(requestId: Long, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("participantRequestId", requestId)
    Server().Do(Auth.authToken, className, "onstreet_participants_request_accept", json) { response, th -> receiver(response, th) }
}

/**
 * Counterpart of getParticipantRequestAccept, with the same payload sent to the reject action.
 */
fun Services.OnStreet.getParticipantRequestReject(requestId: Long, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("participantRequestId", requestId)
    Server().Do(Auth.authToken, className, "onstreet_participants_request_reject", json) { response, th -> receiver(response, th) }
}

/**
 * result is an Int code, and the two scores are Doubles sent as result_point_a and result_point_b.
 */
fun Services.OnStreet.setMatchResult(matchId: Int, result: Int, aPoint: Double, bPoint: Double, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("matchId", matchId)
    json.put("result", result)
    json.put("result_point_a", aPoint)
    json.put("result_point_b", bPoint)
    Server().Do(Auth.authToken, className, "onstreet_match_set_result", json) { response, th -> receiver(response, th) }
}

/**
 * complete receives only a parsed team and runs at most once, either straight from the cache or
 * after a successful fetch. On an error, a missing or false success flag, or a parse failure it is
 * never called, so callers get no signal in those cases.
 */
fun Services.OnStreet.loadTeamInfo(teamId: Int, complete: (OSTeamInfo) -> Unit) {
    // Serve from the cache when the team is already known
    val cashData = CashData.instance.osTeams(teamId)
    if (cashData != null) {
        complete(cashData)
        return
    }

    getTeam(teamId) { response, th ->
        if (th == null && response?.optBoolean("success")!!) {
            try {
                // TypeToken captures the nullable OSTeamInfo type for Gson's fromJson.
                val type: Type = object : TypeToken<OSTeamInfo?>() {}.type
                // Only the data object is handed to Gson; getJSONObject throws if data is absent,
                // and that lands in the catch below.
                val data: OSTeamInfo = Gson().fromJson(response.getJSONObject("data").toString(), type)
                // Stored with addOSTeam, the counterpart of the osTeams lookup above, before the
                // caller is notified.
                CashData.instance.addOSTeam(data)
                complete(data)
            } catch (ex: Exception) {
                // Failures are only logged, and complete is not called.
                ex.printStackTrace()
                Log.e("SPLAvatarView", ex.toString())
            }
        }
    }
}

/**
 * targetType is a raw Int here, as in addNews and addComment.
 */
fun Services.OnStreet.follow(targetType: Int, targetId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("targetType", targetType)
    json.put("targetId", targetId)
    Server().Do(Auth.authToken, className, "onstreet_followers_add", json) { response, th -> receiver(response, th) }
}

/**
 * Same payload as follow; only the action name differs.
 */
fun Services.OnStreet.unfollow(targetType: Int, targetId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val json = JSONObject()
    json.put("targetType", targetType)
    json.put("targetId", targetId)
    Server().Do(Auth.authToken, className, "onstreet_followers_delete", json) { response, th -> receiver(response, th) }
}
