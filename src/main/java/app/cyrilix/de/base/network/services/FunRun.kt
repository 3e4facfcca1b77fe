/*
 * Wraps four run-track requests, each sent through Server.Do with the current auth token under
 * class "funrun". Each action name is prefixed with "funrun_". The response and error are passed
 * to the receiver unchanged. Listing sends no arguments. Fetching and deleting send the id as
 * "trackId". Adding sends the track together with its recorded locations.
 */
package app.cyrilix.de.base.network.services

import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.model.health.FunRunLocationInfo
import app.cyrilix.de.base.model.health.FunRunTrackInfo
import app.cyrilix.de.base.network.Server
import com.google.gson.Gson
import org.json.JSONObject

private const val className = "funrun"
/**
 * For example, the full-track request is sent as "funrun_getFullTrack".
 */
private const val methodPrefix = "funrun_"

fun Services.FunRun.getTrackList(receiver: (r: JSONObject?, error: Throwable?) -> Unit) {
    val args = JSONObject()
    val server = Server()
    server.Do(Auth.authToken, className, methodPrefix + "getTrackList", args) { res, error ->
        receiver(res, error)
    }
}

fun Services.FunRun.getFullTrack(targetId: Int, receiver: (r: JSONObject?, error: Throwable?) -> Unit) {
    val args = JSONObject()
    args.put("trackId", targetId)
    val server = Server()
    server.Do(Auth.authToken, className, methodPrefix + "getFullTrack", args) { res, error ->
        receiver(res, error)
    }
}
fun Services.FunRun.deleteTrack(targetId: Int, receiver: (r: JSONObject?, error: Throwable?) -> Unit) {
    val args = JSONObject()
    args.put("trackId", targetId)
    val server = Server()
    server.Do(Auth.authToken, className, methodPrefix + "deleteTrack", args) { res, error ->
        receiver(res, error)
    }
}
fun Services.FunRun.addNewTrack(trackInfo: FunRunTrackInfo, locations: ArrayList<FunRunLocationInfo>, receiver: (r: JSONObject?, error: Throwable?) -> Unit) {
    val gson = Gson()

    val args = JSONObject()
    // The track is encoded by its own toJsonForAdd before being placed under "track".
    args.put("track", trackInfo.toJsonForAdd())

    // Each location is Gson-encoded into its own string, so "locations" holds strings, not nested
    // objects. Two locations give two strings.
    val jsonLocations = ArrayList<String>(locations.size)
    locations.forEach {
        jsonLocations.add(gson.toJson(it))
    }

    args.put("locations", jsonLocations)

    val server = Server()
    server.Do(Auth.authToken, className, methodPrefix + "addNewTrack", args) { res, error ->
        receiver(res, error)
    }
}
