/*
 * Extension functions on Services.System that build JSON parameters for system requests. Each one
 * either writes them to the debug log or sends them with Server().Do, using the current
 * Auth.authToken and the file's class name. logPageViewTime only logs. logUserAction logs and then
 * sends. getSportsList and getSport pass the server's response and error unchanged to the caller's
 * receiver. Every request creates a new Server instance.
 */
package app.cyrilix.de.base.network.services

import android.util.Log
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.network.Server
import org.json.JSONObject
import java.util.Date

/**
 * Sent as the service-class argument of every Server().Do call in this file.
 */
private const val className = "System"

fun Services.System.logPageViewTime(
    activity: String,
    fragment: String,
    action: SystemLogActionType
) {
    // The time field is epoch milliseconds from Date().time, taken when the entry is built. The
    // action field holds the enum constant's name, such as "Pause".
    val params = JSONObject()
        .put("activity", activity)
        .put("fragment", fragment)
        .put("action", action.name)
        .put("time", Date().time)

    Log.d("logPageViewTime", params.toString())
}

fun Services.System.logUserAction(
    actionKey: String,
    actionData: String
) {
    val params = JSONObject()
        .put("action_key", actionKey)
        .put("action_data", actionData)
        .put("time", Date().time)

    Log.d("logUserAction", params.toString())


    // The reply is only printed to standard output; nothing is returned to the caller.
    Server().Do(
        Auth.authToken,
        className,
        "log_user_action",
        params
    ) { response, error ->
        System.out.print(response?.toString())
    }
}

fun Services.System.getSportsList(
    pageNumber: Int,
    receiver: (JSONObject?, Throwable?) -> Unit
) {
    // The page number is sent as given, with no range check here.
    val params = JSONObject()
        .put("page_number", pageNumber)

    Server().Do(
        Auth.authToken,
        className,
        "system_sportsList",
        params
    ) { response, error ->
        receiver(response, error)
    }
}

fun Services.System.getSport(
    sportId: Int,
    receiver: (JSONObject?, Throwable?) -> Unit
) {
    val params = JSONObject()
        .put("sportId", sportId)

    Server().Do(
        Auth.authToken,
        className,
        "system_sport",
        params
    ) { response, error ->
        receiver(response, error)
    }
}
