package backend

/** A place posts can be tagged with: seeded (seed/places.json) or added by people; private ones only for their creator. */
class Place(val id: Int, val title: String, val lat: Double, val lon: Double, val zoom: Int, val type: String, val typeId: Int,
            val private: Boolean = false, val by: Int = 0)

class SearchState(val places: MutableList<Place>)
val Store.search get() = area {
    SearchState(seed("places.json").asJsonArray.map { it.asJsonObject }.map {
        Place(it["PlaceId"].asInt, it["FullName"].asString, it["Latitude"].asDouble, it["Longitude"].asDouble, it["MapZoom"].asInt,
            it["PlaceType"].asString, it["PlaceTypeId"].asInt)
    }.toMutableList())
}

/** className search_: people, places and hashtags by text (search_social), and the place picker's places. */
object SearchCalls : Calls() {
    init {
        // scope_index 1 people (SearchType 1, ReferenceId = PersonId), 2 places (2, PlaceId), 3 hashtags (3, the tag).
        on("search_social") {
            val text = str("search_text").trim().removePrefix("#").lowercase()
            val me = self
            val results: List<Map<String, Any?>> = if (text.isEmpty()) emptyList() else when (int("scope_index")) {
                1 -> store.people.values.filter { p ->
                    p.active && p.linkName.isNotEmpty() && !store.social.blocked(me.id, p.id) &&
                        listOf(p.linkName, p.fullName, p.nickName).any { text in it.lowercase() }
                }.sortedBy { it.linkName.lowercase() }.map { result(0, it.linkName, 1, "${it.id}") }
                2 -> places(this, text).map { pl ->
                    result(posts(this).count { it.placeId == pl.id }, pl.title, 2, "${pl.id}")
                }
                3 -> posts(this).flatMap { it.hashtags }.filter { text in it }.groupingBy { it }.eachCount().entries
                    .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key }).map { result(it.value, it.key, 3, it.key) }
                else -> emptyList()
            }
            results.page(int("page_number", 1))
        }
        on("search_locations") {
            places(this, str("search_text").trim().lowercase()).take(20).map {
                mapOf("FullName" to it.title, "Latitude" to it.lat, "Longitude" to it.lon, "MapZoom" to it.zoom.coerceIn(-128, 127), "PlaceId" to it.id)
            }
        }
        on("search_locations_add") {
            val title = str("search_title").trim()
            if (title.isEmpty()) throw Fail("Enter a name for the place.")
            val place = Place(store.nextId("place", 1000), title, double("lat"), double("lon"), int("map_zoom"), str("place_type"),
                int("place_type_id"), bool("isPrivate"), self.id)
            store.search.places.add(place)
            mapOf("PlaceId" to place.id)
        }
    }

    private fun result(count: Int, text: String, type: Int, reference: String) =
        mapOf("ItemCount" to count, "SearchText" to text, "SearchType" to type, "ReferenceId" to reference)

    /** Places the caller may see whose name holds [text] (all of them for an empty text), by name. */
    private fun places(call: Call, text: String) = call.store.search.places
        .filter { (!it.private || it.by == call.self.id) && text in it.title.lowercase() }.sortedBy { it.title.lowercase() }

    private fun posts(call: Call) = call.store.socialpost.posts.values.filter { SocialpostCalls.visible(call.store, call.self, it) }

    override fun personDeleted(store: Store, person: Person) { store.search.places.removeIf { it.by == person.id && it.private } }
}
