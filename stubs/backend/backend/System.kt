package backend

/** className System: the sports catalogue (seed/sports.json) and the user-action log. */
object SystemCalls : Calls() {
    init {
        on("log_user_action") {
            store.records.add(mapOf("kind" to "user action", "personId" to self.id, "on" to long("time"),
                "action_key" to str("action_key"), "action_data" to str("action_data")))
            null
        }
        on("system_sportsList") { if (int("page_number", 1) <= 1) store.seed("sports.json") else emptyList<Any>() }
        on("system_sport") {
            store.seed("sports.json").asJsonArray.firstOrNull { it.asJsonObject["BaseGroupsId"].asInt == int("sportId") }
                ?: throw Fail("This sport was not found.")
        }
    }
}
