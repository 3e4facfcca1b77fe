/*
 * Builds and sends requests for the "social" service. Each extension function packs the signed-in
 * user's id from Auth into a fresh JSONObject, usually with a target person id and sometimes a
 * lastDate value. It then hands that object, Auth.authToken, the service name and a fixed action
 * name to a new Server instance's Do. Results and errors reach the caller only through the
 * receiver callback, since every function returns Unit. Auth.personId and Auth.authToken are read
 * at each call, so they must already hold the current user's values before any of these functions
 * run.
 */
package app.cyrilix.de.base.network.services

import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.network.Server
import org.json.JSONObject

/**
 * Service name passed as the second argument of every Do call in this file; each action name below
 * carries the matching "social_" prefix.
 */
private val className = "social"

fun Services.Social.followProfile(
    targetId: Int,
    receiver: (JSONObject?, Throwable?) -> Unit) {

    val obj = JSONObject()
    // The caller's own id always goes in "personId" and the profile acted on goes in
    // "target_personId"; every request here uses this key layout except getFriendRequests.
    obj.put("personId",Auth.personId)
    obj.put("target_personId",targetId)

    // A new Server is built per call, and the receiver is handed to Do unchanged, so it gets
    // either a JSONObject or a Throwable for this action.
    return Server().Do(Auth.authToken, className,"social_followProfile",obj, receiver)
}

fun Services.Social.unFollowProfile(
    targetId: Int,
    receiver: (JSONObject?, Throwable?) -> Unit) {

    val obj = JSONObject()
    obj.put("personId",Auth.personId)
    obj.put("target_personId",targetId)

    return Server().Do(Auth.authToken, className,"social_unfollowProfile",obj, receiver)
}

fun Services.Social.likeProfile(
    targetId: Int,
    receiver: (JSONObject?, Throwable?) -> Unit) {

    val obj = JSONObject()
    obj.put("personId",Auth.personId)
    obj.put("target_personId",targetId)

    return Server().Do(Auth.authToken, className,"social_likeProfile",obj, receiver)
}

fun Services.Social.unLikeProfile(
    targetId: Int,
    receiver: (JSONObject?, Throwable?) -> Unit) {

    val obj = JSONObject()
    obj.put("personId",Auth.personId)
    obj.put("target_personId",targetId)

    return Server().Do(Auth.authToken, className,"social_unLikeProfile",obj, receiver)
}

fun Services.Social.acceptFriendRequest(
    targetId: Int,
    receiver: (JSONObject?, Throwable?) -> Unit) {

    val obj = JSONObject()
    obj.put("personId",Auth.personId)
    obj.put("target_personId",targetId)

    return Server().Do(Auth.authToken, className,"social_acceptAsFriendProfile",obj, receiver)
}

fun Services.Social.removeFriendRequest(
    targetId: Int,
    receiver: (JSONObject?, Throwable?) -> Unit) {

    val obj = JSONObject()
    obj.put("personId",Auth.personId)
    obj.put("target_personId",targetId)

    // Sends "social_removeAsFriendProfile", the same action name as removeAsFriend, so the server
    // receives identical requests from these two functions.
    return Server().Do(Auth.authToken, className,"social_removeAsFriendProfile",obj, receiver)
}

fun Services.Social.addAsFriend(
    targetId: Int,
    receiver: (JSONObject?, Throwable?) -> Unit) {

    val obj = JSONObject()
    obj.put("personId",Auth.personId)
    obj.put("target_personId",targetId)

    return Server().Do(Auth.authToken, className,"social_addAsFriendProfile",obj, receiver)
}

fun Services.Social.blockProfile(
    personId: Int,
    receiver: (JSONObject?, Throwable?) -> Unit) {

    val obj = JSONObject()
    obj.put("personId",Auth.personId)
    // Here the parameter personId is the profile being blocked and goes to "target_personId",
    // while Auth.personId stays the sender; swapping them would send the wrong ids.
    obj.put("target_personId",personId)

    return Server().Do(Auth.authToken, className,"social_blockProfile",obj, receiver)
}

fun Services.Social.removeAsFriend(
    targetId: Int,
    receiver: (JSONObject?, Throwable?) -> Unit) {

    val obj = JSONObject()
    obj.put("personId",Auth.personId)
    obj.put("target_personId",targetId)

    return Server().Do(Auth.authToken, className,"social_removeAsFriendProfile",obj, receiver)
}

fun Services.Social.getFriends(
    targetPersonId:Int,
    lastDate:Double,
    receiver: (JSONObject?, Throwable?) -> Unit) {

    val obj = JSONObject()
    obj.put("personId",Auth.personId)
    obj.put("target_personId",targetPersonId)
    // lastDate is put as a Double exactly as passed; getFollowers, getFollowings,
    // getProfileLikers, getProfileBlocks and getFriendRequests send it under the same key.
    obj.put("lastDate",lastDate)

    return Server().Do(Auth.authToken, className,"social_profileFriends",obj, receiver)
}

fun Services.Social.getFollowers(
    targetPersonId:Int,
    lastDate:Double,
    receiver: (JSONObject?, Throwable?) -> Unit) {

    val obj = JSONObject()
    obj.put("personId",Auth.personId)
    obj.put("target_personId",targetPersonId)
    obj.put("lastDate",lastDate)

    return Server().Do(Auth.authToken, className,"social_profileFollowers",obj, receiver)
}

fun Services.Social.getFollowings(
    targetPersonId:Int,
    lastDate:Double,
    receiver: (JSONObject?, Throwable?) -> Unit) {

    val obj = JSONObject()
    obj.put("personId",Auth.personId)
    obj.put("target_personId",targetPersonId)
    obj.put("lastDate",lastDate)

    return Server().Do(Auth.authToken, className,"social_profileFollowings",obj, receiver)
}

fun Services.Social.getProfileLikers(
    targetPersonId:Int,
    lastDate:Double,
    receiver: (JSONObject?, Throwable?) -> Unit) {

    val obj = JSONObject()
    obj.put("personId",Auth.personId)
    obj.put("target_personId",targetPersonId)
    obj.put("lastDate",lastDate)

    return Server().Do(Auth.authToken, className,"social_profileLikers",obj, receiver)
}

fun Services.Social.getProfileBlocks(
    lastDate:Double,
    receiver: (JSONObject?, Throwable?) -> Unit) {

    val obj = JSONObject()
    obj.put("personId",Auth.personId)
    // The user's own id fills both fields, so this request always concerns the signed-in user and
    // takes no target argument.
    obj.put("target_personId",Auth.personId)
    obj.put("lastDate",lastDate)

    return Server().Do(Auth.authToken, className,"social_profileBlocks",obj, receiver)
}

fun Services.Social.getFriendRequests(
    lastDate:Double,
    receiver: (JSONObject?, Throwable?) -> Unit) {

    val obj = JSONObject()
    // No "target_personId" is sent, unlike every other request in this file; only the sender id
    // and lastDate go out.
    obj.put("personId",Auth.personId)
    obj.put("lastDate",lastDate)

    return Server().Do(Auth.authToken, className,"social_profileFriendRequests",obj, receiver)
}
