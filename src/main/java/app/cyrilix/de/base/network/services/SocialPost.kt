/*
 * Extension functions on Services.SocialPost that turn social-post actions into remote calls.
 * Every function builds a fresh JSONObject of parameters and passes it to a new Server instance's
 * Do, together with Auth.authToken, the class name and a method name made from a shared prefix.
 * Auth.personId and Auth.authToken are read at the moment of the call, so they must be set before
 * any function runs. Results and errors reach the caller's receiver unchanged. Feed-style queries
 * page either by a lastDate cursor or by a page number.
 */
package app.cyrilix.de.base.network.services

import android.util.Log

import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.EnumServiceType
import app.cyrilix.de.base.network.Server

import org.json.JSONException
import org.json.JSONObject

/**
 * Together with methodPrefix, this names the remote endpoint; for example, "socialpost_" plus
 * "addPost" gives "socialpost_addPost".
 */
private const val className = "socialpost"
private const val methodPrefix = "socialpost_"

/**
 * JSONObject.put rejects NaN or infinite doubles with JSONException, so a NaN lat or lon fails
 * here before any request is sent.
 */
@Throws(JSONException::class)
fun Services.SocialPost.addPost(
    postText: String, thumbnail: String, thumbnailFileData: JSONObject, fileName: String,
    disableComments: Boolean, fileData: JSONObject,
    lat: Double, lon: Double, placeId: Int,
    permission: Int,
    serviceType: EnumServiceType,
    serviceId: Any,
    scheduleOn: String,
    receiver: (JSONObject?, Throwable?) -> Unit
) {
    // personId comes from Auth rather than a parameter, so posts are always created as the
    // signed-in person.
    val params = JSONObject()

    params.put("personId", Auth.personId)
    params.put("text", postText)
    params.put("thumbnail", thumbnail)
    params.put("thumbnailFileData", thumbnailFileData)
    params.put("filename", fileName)
    params.put("disable_comments", disableComments)
    params.put("fileData", fileData)
    params.put("latitude", lat)
    params.put("longitude", lon)
    params.put("permission", permission)
    // A placeId of 0 leaves "place_id" out of the request entirely instead of sending 0.
    if (placeId != 0) {
        params.put("place_id", placeId)
    }
    // "serviceTypeId" and "serviceId" are sent together or not at all; with NONE, serviceId is
    // ignored whatever its value.
    if (serviceType != EnumServiceType.NONE) {
        params.put("serviceTypeId", serviceType.value)
        params.put("serviceId", serviceId)
    }
    // Only a complete date-time string (16 characters) is sent as schedule
    if (scheduleOn.length == 16) params.put("schedule_on", scheduleOn)
    // The lambda only forwards the result and error pair; any threading or null handling is
    // decided inside Server.
    Server().Do(Auth.authToken, className, methodPrefix + "addPost", params)
        { result, error ->
            receiver(result, error)
        }
}

/**
 * The stream is requested for the signed-in person, and lastDate acts as the paging cursor for
 * older posts.
 */
fun Services.SocialPost.getStream(postLastDate: Double, receiver: (JSONObject?, Throwable?) -> Unit) {
    val params = JSONObject()

    params.put("personId", Auth.personId)
    params.put("lastDate", postLastDate)
    Server().Do(Auth.authToken, className, methodPrefix + "stream", params)
        { result, error ->
            receiver(result, error)
        }
}

/**
 * Unlike getStream, this sends the person whose wall is viewed as "target_personId" and does not
 * send the caller's own id.
 */
fun Services.SocialPost.getWall(personId: Int, postLastDate: Double, receiver: (JSONObject?, Throwable?) -> Unit) {
    val params = JSONObject()

    params.put("target_personId", personId)
    params.put("lastDate", postLastDate)
    Server().Do(Auth.authToken, className, methodPrefix + "wall", params)
        { result, error ->
            receiver(result, error)
        }
}

/**
 * Parameters match getWall exactly; only the remote method name "bookmark" differs.
 */
fun Services.SocialPost.getBookmarks(personId: Int, postLastDate: Double, receiver: (JSONObject?, Throwable?) -> Unit) {
    val params = JSONObject()

    params.put("target_personId", personId)
    params.put("lastDate", postLastDate)
    Server().Do(Auth.authToken, className, methodPrefix + "bookmark", params)
        { result, error ->
            receiver(result, error)
        }
}

fun Services.SocialPost.getTags(personId: Int, postLastDate: Double, receiver: (JSONObject?, Throwable?) -> Unit) {
    val params = JSONObject()

    params.put("target_personId", personId)
    params.put("lastDate", postLastDate)
    Server().Do(Auth.authToken, className, methodPrefix + "persontagged", params)
        { result, error ->
            receiver(result, error)
        }
}

/**
 * Fetches a single post by its activityId, so there is no paging cursor.
 */
fun Services.SocialPost.getPost(activityId: String, receiver: (JSONObject?, Throwable?) -> Unit) {
    val params = JSONObject()

    params.put("activityId", activityId)
    Server().Do(Auth.authToken, className, methodPrefix + "post", params)
        { result, error ->
            receiver(result, error)
        }
}

fun Services.SocialPost.getGallery(personId: Int, postLastDate: Double, receiver: (JSONObject?, Throwable?) -> Unit) {
    val params = JSONObject()

    params.put("target_personId", personId)
    params.put("lastDate", postLastDate)
    Server().Do(Auth.authToken, className, methodPrefix + "gallery", params)
        { result, error ->
            receiver(result, error)
        }
}

/**
 * Trends page by an integer page number instead of a lastDate cursor.
 */
fun Services.SocialPost.getTrends(page: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val params = JSONObject()

    params.put("personId", Auth.personId)
    params.put("page", page)
    Server().Do(Auth.authToken, className, methodPrefix + "trends", params)
        { result, error ->
            receiver(result, error)
        }
}

/**
 * Only activityId is sent, so the liking person is identified through the auth token alone.
 */
fun Services.SocialPost.likePost(activityId: String, receiver: (JSONObject?, Throwable?) -> Unit) {
    val params = JSONObject()

    params.put("activityId", activityId)
    Server().Do(Auth.authToken, className, methodPrefix + "likePost", params)
        { result, error ->
            receiver(result, error)
        }
}

fun Services.SocialPost.bookmarkPost(activityId: String, receiver: (JSONObject?, Throwable?) -> Unit) {
    val params = JSONObject()

    params.put("activityId", activityId)
    params.put("personId", Auth.personId)
    Server().Do(Auth.authToken, className, methodPrefix + "bookmarkPost", params)
        { result, error ->
            receiver(result, error)
        }
}

/**
 * Uses the same activityId and personId pair as bookmarkPost, so a bookmark is removed with the
 * same keys that created it.
 */
fun Services.SocialPost.deleteBookmark(activityId: String, receiver: (JSONObject?, Throwable?) -> Unit) {
    val params = JSONObject()

    params.put("activityId", activityId)
    params.put("personId", Auth.personId)
    Server().Do(Auth.authToken, className, methodPrefix + "deletebookmarkPost", params)
        { result, error ->
            receiver(result, error)
        }
}

fun Services.SocialPost.deletePost(activityId: String, receiver: (JSONObject?, Throwable?) -> Unit) {
    val params = JSONObject()

    // The remote method expects the id under "postId", unlike the other calls, which use
    // "activityId".
    params.put("postId", activityId)
    params.put("personId", Auth.personId)
    Log.i("!!!", "deletePost:3 ")
    Server().Do(Auth.authToken, className, methodPrefix + "deletePost", params)
        { result, error ->
            receiver(result, error)
        }
}

fun Services.SocialPost.sharePost(activityId: String, comment: String, disableComments: Boolean, receiver: (JSONObject?, Throwable?) -> Unit) {
    val params = JSONObject()

    params.put("activityId", activityId)
    params.put("personId", Auth.personId)
    params.put("comment", comment)
    params.put("disable_comments", disableComments)
    // Shares always send permission 2, whereas addPost lets the caller choose the permission.
    params.put("permission", 2)
    Server().Do(Auth.authToken, className, methodPrefix + "sharePost", params)
        { result, error ->
            receiver(result, error)
        }
}

/**
 * Neither hashtag query sends a personId; trends page by number.
 */
fun Services.SocialPost.getHashTagTrends(hashTag: String, page: Int, receiver: (JSONObject?, Throwable?) -> Unit) {
    val params = JSONObject()
    params.put("hashtag", hashTag)
    params.put("page", page)
    Server().Do(Auth.authToken, className, methodPrefix + "hashtag_trends", params)
        { result, error ->
            receiver(result, error)
        }
}

/**
 * The latest hashtag posts page by the lastDate cursor, as the stream and wall calls do.
 */
fun Services.SocialPost.getHashTagLatest(hashTag: String, lastDate: Double, receiver: (JSONObject?, Throwable?) -> Unit) {
    val params = JSONObject()
    params.put("hashtag", hashTag)
    params.put("lastDate", lastDate)
    Server().Do(Auth.authToken, className, methodPrefix + "hashtag_latests", params)
        { result, error ->
            receiver(result, error)
        }
}
