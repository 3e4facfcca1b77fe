package backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** A saved track: [row] the track object as the app reads it, [points] its locations in order. */
class FunrunTrack(val id: Int, val personId: Int, val row: Map<String, Any?>, val points: List<Map<String, Any?>>)

class FunrunState { val tracks = mutableListOf<FunrunTrack>() }
val Store.funrun get() = area { FunrunState() }

/** className funrun: the tracks a person recorded (running 1, walking 2, hiking 3, cycling 4) with their points. */
object FunrunCalls : Calls() {
    private val POINT = listOf("Speed", "SpeedAccuracy", "VerticalAccuracy", "Altitude", "Course", "CourseAccuracy", "HorizontalAccuracy",
        "Floor", "Timestamp", "Latitude", "Longitude")

    init {
        // track = FunRunTrackInfo.toJsonForAdd() (StartOn/EndOn as quoted numbers), locations = a JSON array of location objects.
        on("funrun_addNewTrack") {
            val t = json("track")?.takeIf { it.isJsonObject }?.asJsonObject ?: throw Fail("The track could not be read.")
            val sent = json("locations")?.takeIf { it.isJsonArray }?.asJsonArray?.map { obj(it) } ?: throw Fail("The track's points could not be read.")
            val type = number(t, "TrackTypeId").toInt()
            if (type !in 1..4) throw Fail("This kind of track is not known.")
            val title = t["Title"]?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty().ifEmpty { throw Fail("Enter a title.") }
            val id = store.nextId("track")
            val row = linkedMapOf<String, Any?>("TrackId" to id, "TrackEventId" to number(t, "TrackEventId").toInt(), "TrackTypeId" to type,
                "PersonId" to self.id, "Seconds" to number(t, "Seconds").toInt(), "LocationsCount" to sent.size, "StartOn" to number(t, "StartOn"),
                "EndOn" to number(t, "EndOn"), "Distance" to number(t, "Distance"), "Title" to title, "Pace" to number(t, "Pace"),
                "MinSpeed" to number(t, "MinSpeed"), "MaxSpeed" to number(t, "MaxSpeed"),
                "IsPrivate" to (runCatching { t["IsPrivate"].asBoolean }.getOrNull() ?: false), "BurnCalorie" to number(t, "BurnCalorie").toInt(),
                "Weight" to number(t, "Weight"), "SocialActivityId" to "")
            val points = sent.mapIndexed { i, p ->
                linkedMapOf<String, Any?>("TrackId" to id, "LocationId" to i + 1) +
                    POINT.associateWith { if (it == "Floor") number(p, it).toInt() else number(p, it) }
            }
            store.funrun.tracks.add(FunrunTrack(id, self.id, row, points))
            mapOf("TrackId" to id)
        }
        on("funrun_getTrackList") { store.funrun.tracks.filter { it.personId == self.id }.sortedByDescending { it.id }.map { it.row } }
        // Mine, or another's that is not private (a post can link to it).
        on("funrun_getFullTrack") {
            val t = store.funrun.tracks.firstOrNull { it.id == int("trackId") }
                ?.takeIf { it.personId == self.id || it.row["IsPrivate"] != true && store.person(it.personId) != null }
                ?: throw Fail("This track is not available.")
            mapOf("track" to t.row, "locations" to t.points)
        }
        on("funrun_deleteTrack") {
            if (!store.funrun.tracks.removeIf { it.id == int("trackId") && it.personId == self.id }) throw Fail("This track is not available.")
            null
        }
    }

    override fun personDeleted(store: Store, person: Person) { store.funrun.tracks.removeIf { it.personId == person.id } }

    /** A location sent as an object, or as the JSON text of one. */
    private fun obj(e: JsonElement): JsonObject =
        (if (e.isJsonPrimitive) runCatching { JsonParser.parseString(e.asString) }.getOrNull() else e)?.takeIf { it.isJsonObject }?.asJsonObject
            ?: throw Fail("The track's points could not be read.")

    /** A number sent as a number or as its text ("1.712345678901E12"); missing, NaN or infinite = 0. */
    private fun number(o: JsonObject, key: String): Double = runCatching { o[key].asDouble }.getOrNull()?.takeIf { it.isFinite() } ?: 0.0
}
