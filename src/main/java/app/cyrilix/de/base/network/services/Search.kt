/*
 * Builds argument objects for three search requests to class "search_". Each sends the auth token
 * and the signed-in person's id, then forwards the response and error unchanged. search pages
 * social results by text and scope index. searchLocations looks up places by text.
 * addSearchLocation stores a chosen place with its coordinates and type.
 */
package app.cyrilix.de.base.network.services

import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.network.Server
import org.json.JSONObject

private const val className = "search_"

fun Services.Search.search(
    query: String,
    page: Int,
    scope: Int,
    receiver: (r: JSONObject?, error: Throwable?) -> Unit
) {
    val args = JSONObject()
    args.put("personId", Auth.personId)
    // The page and scope are sent as given, with no range check.
    args.put("page_number", page)
    args.put("search_text", query)
    args.put("scope_index", scope)

    val server = Server()
    server.Do(Auth.authToken, className, "search_social", args) { res, error ->
        receiver(res, error)
    }
}

fun Services.Search.searchLocations(
    query: String,
    receiver: (r: JSONObject?, error: Throwable?) -> Unit
) {
    val args = JSONObject()
    args.put("personId", Auth.personId)
    args.put("search_text", query)

    val server = Server()
    server.Do(Auth.authToken, className, "search_locations", args) { res, error ->
        receiver(res, error)
    }
}

fun Services.Search.addSearchLocation(
    title: String,
    placeId: Int,
    lat: Double,
    lng: Double,
    isPrivate: Boolean,
    placeType: String,
    placeTypeId: Int,
    mapZoom: Float,
    receiver: (r: JSONObject?, error: Throwable?) -> Unit
) {
    val args = JSONObject()
    args.put("personId", Auth.personId)
    args.put("search_title", title)
    args.put("place_id", placeId)
    args.put("lat", lat)
    // The longitude goes out under the key "lon".
    args.put("lon", lng)
    args.put("isPrivate", isPrivate)
    args.put("place_type", placeType)
    args.put("place_type_id", placeTypeId)
    // The zoom is truncated toward zero, so 14.7f is sent as 14.
    args.put("map_zoom", mapZoom.toInt())

    val server = Server()
    server.Do(Auth.authToken, className, "search_locations_add", args) { res, error ->
        receiver(res, error)
    }
}
