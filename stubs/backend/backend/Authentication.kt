package backend

import java.text.DateFormatSymbols
import java.util.Locale

/** className Authentication: sign-in by a code sent out of band, the registration wizard, profile, invitations, reports. */
object AuthenticationCalls : Calls() {
    const val INVITATIONS = 10

    init {
        on("register", open = true) { sendLoginCode(this); null }
        on("register_resend_activation_code", open = true) { sendLoginCode(this); null }
        on("RegisterFastActivation", open = true) {
            val username = str("Username").trim()
            val code = store.loginCodes[username.lowercase()]
            if (code == null || code != str("RequestCode").trim()) throw Fail("The code is not correct. Check it and try again.", "Wrong code")
            store.loginCodes.remove(username.lowercase())
            val p = store.personByUsername(username) ?: Person(store.nextId("person"), username).also {
                it.inviteCode = store.code(6)
                store.people[it.id] = it
            }
            p.active = true
            store.invitations.filter { it.personId == 0 && it.email.equals(username, true) }.forEach { it.personId = p.id; it.joinedOn = store.now() }
            val token = store.token()
            store.sessions[token] = Session(token, p.id, str("imei"))
            mapOf("authToken" to token, "personInfo" to store.personView(p, p))
        }

        on("get_person_info") {
            val target = int("target_personId").takeIf { it > 0 } ?: self.id
            val p = store.person(target) ?: throw Fail("This profile is not available.")
            val basic = bool("basic_info")
            if (!basic && p.id != self.id) p.views++
            val view = store.personView(p, self)
            mapOf("personInfo" to if (basic) view.filterKeys { it in BASIC } else view)
        }
        on("IsLinknameExist") { mapOf("Exist" to (store.personByLinkName(str("link_name"))?.let { it.id != self.id } ?: false)) }

        // The registration wizard: the one-shot call completes it (step 6); the per-step calls record their step.
        on("Step0RegisterWizardFull") {
            val p = self
            setNames(this, p)
            p.gender = int("gender") == 1
            p.lat = double("lat"); p.lon = double("lon")
            p.address = listOf("country", "countryCode", "state", "city", "street", "streetNumber", "zipCode", "formattedAddress", "address")
                .associateWith { str(it) }
            setGroup(this, p)
            p.culture = str("culture", p.culture)
            p.wizardState = 6
            null
        }
        on("Step1GetGroupList") { store.seed("groups.json") }
        on("Step1SelectGroup") { setGroup(this, self); step(self, 1); null }
        on("Step1SuggestNewGroup") {
            if (str("group_title").isBlank()) throw Fail("Enter a name for the group.")
            record(this, "group suggestion", "group_title", "group_description")
        }
        on("Step2PersonInfo") {
            setNames(this, self)
            self.gender = int("gender") == 1
            self.culture = str("culture", self.culture)
            step(self, 2); null
        }
        on("Step4UserLocation") { self.lat = double("lat"); self.lon = double("lon"); step(self, 4); null }
        on("Step5UserAbout") { self.about = str("about"); step(self, 6); null }

        on("update_person_info") {
            val p = self
            setNames(this, p)
            p.gender = int("gender") == 1
            p.culture = str("culture", p.culture)
            p.mobile = str("mobile"); p.email = str("email"); p.homePage = str("home_page"); p.about = str("about")
            val avatar = str("avatarFilename")
            if (avatar.isNotEmpty()) p.profileImage = avatar.takeIf { it in store.files } ?: throw Fail("The picture was not found. Please upload it again.")
            store.personView(p, p)
        }

        on("get_invited_friends") {
            val mine = store.invitations.filter { it.by == self.id }
            mapOf("list" to mine.pageBefore(double("lastDate")) { it.on }.map { inv ->
                mapOf("RequestId" to inv.id, "PersonId" to inv.personId, "Email" to inv.email, "RequestStatus" to if (inv.personId > 0) 1 else 0,
                    "Registred" to (inv.personId > 0), "RequestOn" to Store.date(inv.on), "RegistredOn" to Store.date(inv.joinedOn),
                    "RequestOnTimeStamp" to inv.on)
            }, "remained" to INVITATIONS - mine.size)
        }
        on("invite_friends") {
            val email = str("guest_email").trim()
            if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw Fail("Enter a valid e-mail address.")
            if (store.personByUsername(email)?.active == true || store.people.values.any { it.active && it.email.equals(email, true) })
                throw Fail("$email already has an account.")
            val mine = store.invitations.filter { it.by == self.id }
            val again = mine.firstOrNull { it.email.equals(email, true) }
            if (again?.personId?.let { it > 0 } == true) throw Fail("$email has already joined.")
            if (again == null && mine.size >= INVITATIONS) throw Fail("You have no invitations left.")
            val inv = again?.also { it.on = store.now() } ?: Invitation(store.nextId("invitation"), self.id, email, store.now()).also { store.invitations.add(it) }
            store.mail(email, "invitation", self.inviteCode, inviteMessage(self))
            mapOf("RequestId" to inv.id)
        }
        on("cancel_invite_friends") {
            val inv = store.invitations.firstOrNull { it.by == self.id && it.id == int("request_id") && it.email.equals(str("guest_email").trim(), true) }
            if (inv == null || inv.personId > 0) throw Fail("This invitation can no longer be cancelled.")
            store.invitations.remove(inv)
            null
        }
        on("get_invite_message") { inviteMessage(self) }

        on("report") {
            if (int("target_type") == 1 && store.person(int("targetId")) == null) throw Fail("This profile is not available.")
            record(this, "report", "target_type", "targetId", "report_type", "report_description")
        }
        on("feedback") { record(this, "feedback", "feedback_type", "feedback_description") }

        // Account removal: send_vc mails a code for code_type 2 (delete) or 3 (deactivate); del_m_le_ac does what it was issued for.
        on("send_vc") {
            val type = int("code_type")
            if (type != 2 && type != 3) throw Fail("This kind of verification code is not available.")
            val code = store.code()
            store.verifyCodes[self.id] = type to code
            store.mail(self.username, if (type == 2) "delete account" else "deactivate account", code, "Your verification code is $code.")
            null
        }
        on("del_m_le_ac") {
            val p = self
            val (type, code) = store.verifyCodes[p.id] ?: throw Fail("Ask for a verification code first.")
            if (code != str("vc").trim()) throw Fail("The verification code is not correct.")
            store.verifyCodes.remove(p.id)
            record(this, if (type == 2) "account deleted" else "account deactivated", "comment")
            store.sessions.values.removeIf { it.personId == p.id }
            if (type == 3) p.active = false else {
                store.people.remove(p.id)
                store.invitations.removeIf { it.by == p.id }
                store.notices.removeIf { it.to == p.id || it.who == p.id }
                store.pushRegistrations.values.removeIf { it.first == p.id }
                Calls.all.values.forEach { it.personDeleted(store, p) }
            }
            null
        }
    }

    private val BASIC = setOf("BaseGroupId", "BaseGroupParentId", "BaseGroupTitle", "Birthday", "DisplayName", "Gender", "IFollow",
        "IFriend", "ILike", "LinkName", "PersonId", "ProfileImage", "Verified")

    private fun sendLoginCode(call: Call) {
        val username = call.str("Username").trim()
        if (username.isEmpty()) throw Fail("Enter your e-mail address or mobile number.")
        val code = call.store.code()
        call.store.loginCodes[username.lowercase()] = code
        call.store.mail(username, "sign-in", code, "Your sign-in code is $code.")
    }

    private fun inviteMessage(p: Person) = "${p.fullName.ifEmpty { p.linkName }} invites you to join. Your invitation code is ${p.inviteCode}."

    private fun step(p: Person, n: Int) { p.wizardState = maxOf(p.wizardState, n) }

    private fun record(call: Call, kind: String, vararg keys: String): Any? {
        call.store.records.add(mapOf("kind" to kind, "personId" to call.self.id, "on" to call.store.now()) + keys.associateWith { call.str(it) })
        return null
    }

    /** first_name, last_name, link_name (unique, required) and the birthday from year, month (number or month name), day. */
    private fun setNames(call: Call, p: Person) {
        val link = call.str("link_name").trim()
        if (link.isEmpty()) throw Fail("Choose a link name.")
        if (call.store.personByLinkName(link)?.let { it.id != p.id } == true) throw Fail("The link name $link is already taken.")
        p.firstName = call.str("first_name").trim(); p.lastName = call.str("last_name").trim(); p.linkName = link
        val year = call.int("year"); val day = call.int("day"); val month = month(call.str("month"))
        if (year > 0 && month in 1..12 && day in 1..31) p.birthday = "%04d-%02d-%02dT00:00:00".format(year, month, day)
    }

    /** "5", "05", or a month name or abbreviation in any language ("May", "Mär", "déc.") -> 1..12; 0 if none. */
    private fun month(text: String): Int {
        val t = text.trim().trimEnd('.').lowercase()
        t.toIntOrNull()?.let { return it }
        if (t.isEmpty()) return 0
        return Locale.getAvailableLocales().asSequence().map { DateFormatSymbols.getInstance(it) }.firstNotNullOfOrNull { s ->
            (s.shortMonths.indexOfFirst { it.trimEnd('.').lowercase() == t }.takeIf { it in 0..11 }
                ?: s.months.indexOfFirst { it.lowercase() == t }.takeIf { it in 0..11 })?.plus(1)
        } ?: 0
    }

    /** base_group_id (+ base_group_parent_id), titled from seed/groups.json; an id not in the seed keeps a made-up title. */
    private fun setGroup(call: Call, p: Person) {
        val id = call.int("base_group_id").takeIf { it > 0 } ?: return
        val group = call.store.seed("groups.json").asJsonArray.map { it.asJsonObject }.firstOrNull { it["BaseGroupId"].asInt == id }
        p.baseGroupId = id
        p.baseGroupParentId = call.int("base_group_parent_id").takeIf { it > 0 } ?: group?.get("ParentId")?.asInt ?: if (id < 2000) 1000 else 2000
        p.baseGroupTitle = group?.get("Title")?.asString ?: "Group $id"
    }
}
