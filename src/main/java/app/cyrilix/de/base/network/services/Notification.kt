/*
 * Makes two requests to the "Notification" class through Server.Do. One registers a player id with
 * a token. The other fetches the signed-in person's notifications after lastDate. Each callback
 * prints the raw response to standard output. It then forwards the response and error unchanged to
 * the receiver.
 */
package app.cyrilix.de.base.network.services

import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.network.Server
import org.json.JSONObject

private const val className = "Notification"

fun Services.Notification.registerToken(
    playerId: String,
    token: String,
    receiver: (r: JSONObject?, error: Throwable?) -> Unit
) {
    val args = JSONObject().put("playerId", playerId)
        .put("token", token)

    val server = Server()
    server.Do(
        Auth.authToken,
        className,
        "notification_register_token",
        args
    ) { res, error ->
        System.out.print(res?.toString())
        receiver(res, error)
    }
}

fun Services.Notification.getNotifications(
    lastDate: Double,
    receiver: (r: JSONObject?, error: Throwable?) -> Unit
) {
    // The person id comes from Auth, not from the caller.
    val args = JSONObject().put("personId", Auth.personId)
        .put("lastDate", lastDate)

    val server = Server()
    server.Do(
        Auth.authToken,
        className,
        "notification_notifications",
        args
    ) { res, error ->
        System.out.print(res?.toString())
        receiver(res, error)
    }
}
