package backend

/** className Notification: push registrations, and the caller's notifications (made by other areas through Store.notify). */
object NotificationCalls : Calls() {
    init {
        on("notification_register_token") {
            store.pushRegistrations[str("playerId")] = Triple(self.id, str("playerId"), str("token"))
            null
        }
        on("notification_notifications") {
            store.notices.filter { it.to == self.id }.pageBefore(double("lastDate")) { it.on }.map { n ->
                val who = store.people[n.who]
                mapOf("NotificationId" to n.id, "PersonId" to n.to, "Who" to n.who, "PersonAvatar" to (who?.profileImage ?: ""),
                    "PersonLinkname" to (who?.linkName ?: ""), "PersonFullname" to (who?.fullName ?: ""), "Gender" to (who?.gender ?: false),
                    "CreatedOn" to Store.date(n.on), "ViewedOn" to Store.date(n.viewedOn), "NotifyType" to n.type,
                    "Data" to gson.toJson(mapOf("ActivityId" to "") + n.data), "CreatedOnTimeStamp" to n.on)
            }
        }
    }
    private val gson = com.google.gson.Gson()
}
