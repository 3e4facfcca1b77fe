/*
 * Wraps four comment actions (list, add, like and delete) as calls to one remote service. Each
 * function builds a JSONObject payload, sends it with Auth.authToken through a new Server().Do
 * under the shared service name plus an action name, and passes the reply and error to the
 * caller's receiver unchanged.
 */
package app.cyrilix.de.base.network.services

import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.network.Server
import org.json.JSONObject

/**
 * Service name passed to every Server().Do call below; the action string after it picks the
 * operation.
 */
private const val className = "postcomment"

fun Services.SocialComment.getComments(
    activityId:String,
    lastDate:Double,
    parentId:Long,
    targetId:Int,
    receiver: (JSONObject?, Throwable?) -> Unit
){
    val json = JSONObject()
    // The key comes from the property reference, so it is "personId", and renaming Auth.personId
    // also renames the key the server receives.
    json.put(Auth::personId.name, Auth.personId)
    json.put("activityId", activityId)
    json.put("lastDate", lastDate)
    json.put("parentId", parentId)
    json.put("target_commentId", targetId)
    Server().Do(
        Auth.authToken,
        className,
        "postcomment_list",
        json) { data, socketError ->
        receiver(data, socketError)
    }
}

fun Services.SocialComment.addComment(
    activityId:String,
    comment:String,
    parentId:Long,
    receiver: (JSONObject?, Throwable?) -> Unit
){
    val json = JSONObject()
    json.put(Auth::personId.name, Auth.personId)
    json.put("comment", comment)
    json.put("parentId", parentId)
    json.put("activityId", activityId)

    Server().Do(
        Auth.authToken,
        className,
        "postcomment_add",
        json) { data, socketError ->
        receiver(data, socketError)
    }
}

fun Services.SocialComment.likeComment(
    commentId:Long,
    receiver: (JSONObject?, Throwable?) -> Unit
){
    val json = JSONObject()
    // Unlike the other three calls, this payload carries only the comment id and no person id.
    json.put("commentId", commentId)

    Server().Do(
        Auth.authToken,
        className,
        "postcomment_like",
        json) { data, socketError ->
        receiver(data, socketError)
    }
}

fun Services.SocialComment.deleteComment(
    commentId:Long,
    receiver: (JSONObject?, Throwable?) -> Unit
){
    val json = JSONObject()
    json.put(Auth::personId.name, Auth.personId)
    json.put("commentId", commentId)

    Server().Do(
        Auth.authToken,
        className,
        "postcomment_delete",
        json) { data, socketError ->
        receiver(data, socketError)
    }
}
