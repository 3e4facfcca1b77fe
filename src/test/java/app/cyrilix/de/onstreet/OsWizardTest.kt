/*
 * Robolectric tests that drive the on-street create wizards for a match, a team and a cup page by
 * page, then check what landed in backend.store, which the tests read directly. Each test taps a
 * create button on home(), takes the started WizardActivity and clicks views inside its current
 * page fragment. Every picker is a BA0018AC activity: the test captures its start intent with
 * nextIntent, opens it, taps a row and hands the result back with answer. deviceAt puts a position
 * in system properties and grants location, and noDevicePosition clears those properties after
 * every test. Dialog steps read ShadowDialog.getLatestDialog, so each must come right after the
 * click that opened its dialog.
 */
package app.cyrilix.de.onstreet

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import androidx.appcompat.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.activity.BarcodeScannerActivity
import app.cyrilix.de.base.activity.WizardActivity
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.helpers.QrCodeFactory
import app.cyrilix.de.onstreet.cup.OS0008FR
import app.cyrilix.de.onstreet.cup.OS0010FR
import app.cyrilix.de.onstreet.match.OS0014FR
import app.cyrilix.de.onstreet.team.OS0012FR
import app.cyrilix.de.onstreet.team.OS0013FR

import backend.OsTeam
import backend.onstreet

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.io.File
import java.time.LocalDate
import java.time.ZoneId

/** D7, D8, D9: the wizards that create a match, a team and a cup; their back and discard. */
class OsWizardTest : OsScreens() {
    /**
     * Runs after every test, so a position set by deviceAt never carries over to the next test,
     * including tests that never call deviceAt.
     */
    @After
    fun noDevicePosition() { System.clearProperty("device.lat"); System.clearProperty("device.lng") }

    /** The device stands at [lat], [lng] with location on and allowed. */
    private fun deviceAt(lat: Double, lng: Double) {
        // The position is passed as strings built from the doubles, so deviceAt(52.51, 13.39) sets
        // "52.51" and "13.39".
        System.setProperty("device.lat", "$lat"); System.setProperty("device.lng", "$lng")
        val app = RuntimeEnvironment.getApplication()
        // Permissions are granted on the application's shadow, so they hold for every activity the
        // test starts afterwards, the wizard and its pickers alike.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
    }

    /**
     * The lookup is limited to the root view of the fragment that page(wizard) returns, and
     * requireView throws if that page has no view yet.
     */
    private fun view(wizard: Activity, id: Int): View = page(wizard).requireView().findViewById(id)
    /**
     * Each click is followed by waitFor { true }, the same step used after every dialog button in
     * this class, so the next action runs only after waitFor returns.
     */
    private fun click(wizard: Activity, id: Int) { view(wizard, id).performClick(); waitFor { true } }
    /**
     * Only the text is set, with no key or IME action, so the page reacts just as its text
     * listeners do.
     */
    private fun type(wizard: Activity, id: Int, text: String) = (view(wizard, id) as EditText).setText(text)

    /** The sport picker the page opened: taps [name], which hands it back to [wizard]. */
    private fun pickSport(wizard: Activity, name: String) {
        // nextIntent must run after the page has started the picker, and answer later replies to
        // that same request, so the wizard receives the picked sport as the result of its own
        // call.
        val request = nextIntent(BA0018AC::class.java)
        val picker = open(BA0018AC::class.java, request)
        tap(picker.findViewById(R.id.sports_rv), name)
        answer(wizard, request, picker)
    }

    /** Types [text] into the search page, which searches 800 ms after the last edit, on a timer thread: that time passes here. */
    private fun searchFor(search: Activity, text: String) { search.findViewById<EditText>(R.id.search_et).setText(text); Thread.sleep(900) }

    /** OS0009FR's picker (the device has one image): the image is picked. */
    private fun pickLogo(wizard: Activity) {
        // Registering Images under MediaStore.AUTHORITY routes the picker's media queries to the
        // provider below.
        Robolectric.setupContentProvider(Images::class.java, MediaStore.AUTHORITY)
        // The file must be set before the picker opens, because query and openFile both read this
        // static field. It is a 64 by 64 PNG in the wizard's cache directory.
        Images.file = File(wizard.cacheDir, "logo.png").apply {
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        click(wizard, R.id.photo_fab)
        // Searches the dialog's view tree depth first and returns the first GridView it meets, or
        // null if there is none; the non-null assertion on the next line then fails the test.
        fun grid(v: View): GridView? = v as? GridView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { grid(g.getChildAt(it)) } }
        val grid = grid(ShadowDialog.getLatestDialog().window!!.decorView)!!
        // Position 0 is the single row that Images.query returns.
        grid.performItemClick(grid, 0, 0); waitFor { true }
    }

    /** The device's images: one PNG file. */
    class Images : ContentProvider() {
        /**
         * Kept static and shared by every instance, because Robolectric creates the provider
         * itself and the test can only reach it through this field.
         */
        companion object { var file: File? = null }
        /**
         * Ignores the uri, projection, selection and order, and always returns one row with id 1,
         * type image/png and the file's path in DATA. It throws if file was never set.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA)).apply {
                addRow(arrayOf(1, "image/png", file!!.path))
            }
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/png"
        /**
         * Opens the file read-only whatever mode is asked for.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        /**
         * Inserts, deletes and updates change nothing: they return null and 0 rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** OS0011FR: the map centres on the device, the terms are ticked, and the wizard sends. */
    private fun placeAndSend(wizard: Activity) {
        // The caller has just clicked next, so the test waits for the page type instead of
        // asserting it, in case the page change lands later.
        waitFor("the last page") { page(wizard) is OS0011FR }
        advance(100)
        (view(wizard, R.id.terms_checkbox) as CheckBox).isChecked = true
        click(wizard, R.id.next_btn)
    }

    /** Date and time dialogs: the last day the date picker allows, at [hour]:[minute]; that moment in UTC. */
    private fun schedule(wizard: Activity, hour: Int, minute: Int): Long {
        // The click opens the DatePickerDialog read on the next line.
        click(wizard, R.id.schedule_on_section_lyt)
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Month 11 is December, because months are zero-based. The DatePicker clamps the requested
        // day to its allowed range, so reading it back gives the latest allowed day, which is then
        // copied into the dialog.
        date.datePicker.run { updateDate(2100, 11, 31); date.updateDate(year, month, dayOfMonth) }
        // month + 1 turns the picker's zero-based month into LocalDate's one-based month.
        val day = date.datePicker.run { LocalDate.of(year, month + 1, dayOfMonth) }
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); waitFor { true }
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        time.updateTime(hour, minute)
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); waitFor { true }
        // With hour 21 and minute 15, this returns that day at 21:15 in the default zone as epoch
        // milliseconds, the value the match test compares with the stored match's time.
        return day.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }

    /** D7, D13, D10: a team match: sport, my team picked from my teams, the opponent found nearby, date and time; place, terms; sent. */
    @Test
    fun matchWizardCreatesATeamMatch() {
        val me = player("os.matchwiz@example.org")
        // Falcons is created before Owls, and the picker is expected to list Owls first.
        val falcons = team("Wizard Falcons"); team("Wizard Owls")
        // The position lets the nearby opponent search and the place page work from a known point.
        deviceAt(52.51, 13.39)
        home().findViewById<View>(R.id.create_match_btn).performClick()
        val wizard = next(WizardActivity::class.java)
        assertTrue(page(wizard) is OS0014FR)
        pickSport(wizard, "Football")
        click(wizard, R.id.role_picker_btn)
        val mine = nextIntent(BA0018AC::class.java)
        val teams = open(BA0018AC::class.java, mine)
        // The exact list also shows that no third row came from a further page.
        waitFor("my two teams, no more pages") { rowTexts(teams.findViewById(R.id.os0017_teams_rv), 2) == listOf("Wizard Owls", "Wizard Falcons") }
        tap(teams.findViewById(R.id.os0017_teams_rv), "Wizard Falcons")
        answer(wizard, mine, teams)
        click(wizard, R.id.invite_participant_btn)
        val find = nextIntent(BA0018AC::class.java)
        val search = open(BA0018AC::class.java, find)
        searchFor(search, "Tempelhof")
        tap(search.findViewById(R.id.nearby_teams_rv), "Tempelhof Rovers")
        answer(wizard, find, search)
        // Reads the three labels the wizard filled from the three picker answers.
        assertEquals(listOf("Football", "Wizard Falcons", "Tempelhof Rovers"),
            listOf(R.id.sport_selection_tv, R.id.role_selection_tv, R.id.invite_participant_tv).map { (view(wizard, it) as TextView).text.toString() })
        // The returned moment is kept and compared with the stored match's at field.
        val at = schedule(wizard, 21, 15)
        click(wizard, R.id.next_btn)
        placeAndSend(wizard)
        waitFor("the wizard to close") { wizard.isFinishing }
        // single throws unless exactly one stored match was made by this player.
        val m = backend.store.onstreet.matches.values.single { it.by == me }
        val rovers = backend.store.onstreet.teams.values.single { it.uniqueName == "tempelhof_rovers" }.id
        // Type 2 is expected here for a team match, and 1 in the singles test; side a is the
        // picked team and side b the opponent.
        assertEquals(listOf(2, falcons, rovers, at, 2100001), listOf(m.type, m.a, m.b, m.at, m.sport))
        // Sending the match must also store a request that targets the match and names the
        // opponent team.
        assertTrue(backend.store.onstreet.requests.any { it.target == m.id && it.participant == rovers })
    }

    /** D7 paging: my teams' second page, whose request failed, is asked for again at the next scroll end. */
    @Test
    fun myTeamsPageThatFailedIsAskedForAgain() {
        val me = player("os.teampages@example.org")
        // 21 teams are created under the store's lock: with the first page expected at 20 or more
        // rows, the 21st needs a second page. The last argument grows with i, and the test expects
        // Paging Team 1 as the final row.
        synchronized(backend.store) { for (i in 1..21) OsTeam(backend.store.nextId("osteam", 101), me, 2100001, "Paging Team $i", "paging_team_$i",
            "PT", 3, false, 0.0, 0.0, "", "", "PT$i", i.toLong()).let { backend.store.onstreet.teams[it.id] = it } }
        // Opens the teams list page, which starts the BA0018AC captured below.
        FragmentLoader.OS.loadTeamsPage(home())
        // The first page is asked for while the stand-in is held, so it lands only after the address is a closed port:
        // the later pages fail until the address is set back.
        val teams = synchronized(backend.store) { next(BA0018AC::class.java).also { System.setProperty("backend.url", "http://127.0.0.1:1/") } }
        // BaseLazyAdapter's isLoading is what the test watches to know when a page request has
        // finished.
        val list = teams.findViewById<RecyclerView>(R.id.os0017_teams_rv); val adapter = list.adapter as BaseLazyAdapter
        waitFor("the first page") { adapter.itemCount >= 20 }
        (page(teams) as OS0017FR).scrollEnd()
        // Waits for the failed request to finish before the address is set back, so the first
        // retry is a new request.
        waitFor("the failed page") { !adapter.isLoading() }
        System.setProperty("backend.url", backend.url)
        // scrollEnd runs on every check, so each retry comes from a scroll end, as the app would
        // see one; the loop ends once the 21st team shows last.
        waitFor("the failed page's team") { (page(teams) as OS0017FR).scrollEnd(); rowTexts(list).last() == "Paging Team 1" }
    }

    /** D7, D10: a singles match invites a nearby player found by name; I am side A. */
    @Test
    fun matchWizardInvitesANearbyPlayer() {
        val me = player("os.singles@example.org")
        // A position for the nearby player search and the place page.
        deviceAt(52.5, 13.4)
        home().findViewById<View>(R.id.create_match_btn).performClick()
        val wizard = next(WizardActivity::class.java)
        pickSport(wizard, "Tennis")
        assertEquals(View.GONE, view(wizard, R.id.role_lyt).visibility)
        // Next with no opponent chosen keeps the wizard on OS0014FR and shows a warning.
        click(wizard, R.id.next_btn)
        assertTrue(page(wizard) is OS0014FR && shown(wizard).contains(wizard.getString(R.string.OS0014InviteParticipantWarn)))
        click(wizard, R.id.invite_participant_btn)
        val find = nextIntent(BA0018AC::class.java)
        val search = open(BA0018AC::class.java, find)
        // The text "be" is meant to match both players, whom the next step waits for.
        searchFor(search, "be")
        val found = search.findViewById<RecyclerView>(R.id.nearby_teams_rv)
        waitFor("players") { rowTexts(found, 2).let { r -> r.any { it.contains("Lena Berger") } && r.any { it.contains("Tom Becker") } } }
        tap(found, "Tom Becker")
        answer(wizard, find, search)
        click(wizard, R.id.next_btn)
        // The warning's snackbar waits until the earlier one has gone.
        assertSoon(true) { page(wizard) is OS0014FR && shown(wizard).contains(wizard.getString(R.string.OS0014MatchDateWarn)) }
        schedule(wizard, 20, 0)
        click(wizard, R.id.next_btn)
        placeAndSend(wizard)
        waitFor("the wizard to close") { wizard.isFinishing }
        val m = backend.store.onstreet.matches.values.single { it.by == me }
        // Type 1 is a singles match: side a is me and side b the invited player's id.
        assertEquals(listOf(1, me, backend.store.personByUsername("tom.becker@example.org")!!.id), listOf(m.type, m.a, m.b))
        // The system rebuilds the wizard while the date picker is open (the screen turned): its first page shows again.
        home().findViewById<View>(R.id.create_match_btn).performClick()
        // Built with buildActivity rather than taken from next, so the test holds a controller
        // that can recreate the activity.
        val turned = Robolectric.buildActivity(WizardActivity::class.java, nextIntent(WizardActivity::class.java)).setup()
        // Opens the date picker before the rebuild, which is the state the check is about.
        click(turned.get(), R.id.schedule_on_section_lyt)
        turned.recreate()
        assertTrue(page(turned.get()) is OS0014FR)
    }

    /** D7 rule: an opponent by QR code: for a team sport a player's code is refused, a team's code is taken. */
    @Test
    fun matchWizardTakesATeamByQrCode() {
        player("os.matchqr@example.org")
        home().findViewById<View>(R.id.create_match_btn).performClick()
        val wizard = next(WizardActivity::class.java)
        pickSport(wizard, "Football")
        // Clicks the scan button, then returns RESULT_OK with the code under
        // barcode_scanning_result to the scanner request the click started.
        fun scan(code: String) {
            click(wizard, R.id.barcode_btn)
            shadowOf(wizard).receiveResult(nextIntent(BarcodeScannerActivity::class.java), Activity.RESULT_OK, Intent().putExtra("barcode_scanning_result", code))
            waitFor { true }
        }
        // A player's code for a team sport must be refused with the must-be-a-team message.
        scan(QrCodeFactory.createOSViewPlayer(backend.store.personByUsername("tom.becker@example.org")!!.id))
        assertTrue(shown(wizard).contains(wizard.getString(R.string.OS0014ErrorParticipantMustBeATeam)))
        // A team's code is taken: the test waits for the label to show the team's name.
        scan(QrCodeFactory.createOSViewTeam(backend.store.onstreet.teams.values.single { it.uniqueName == "tempelhof_rovers" }.id))
        waitFor("the team's name") { (view(wizard, R.id.invite_participant_tv) as TextView).text.toString() == "Tempelhof Rovers" }
    }

    /** D8: sport, name; logo and about; gender, a free unique name, short name, private; place, terms; sent. */
    @Test
    fun teamWizardCreatesTheTeam() {
        val me = player("os.teamwiz@example.org")
        // This position is what the test later expects as the team's lat and lon.
        deviceAt(52.55, 13.35)
        home().findViewById<View>(R.id.create_team_btn).performClick()
        val wizard = next(WizardActivity::class.java)
        assertTrue(page(wizard) is OS0012FR)
        pickSport(wizard, "Basketball")
        assertEquals("Basketball", (view(wizard, R.id.sport_picker_tv) as TextView).text.toString())
        type(wizard, R.id.team_name_et, "Wedding Wolves")
        click(wizard, R.id.next_btn)
        assertTrue(page(wizard) is OS0009FR)
        // The picked logo has to end up in backend.store.files.
        pickLogo(wizard)
        type(wizard, R.id.avatar_desc_et, "Evening hoops by the canal.")
        click(wizard, R.id.next_btn)
        assertTrue(page(wizard) is OS0013FR)
        click(wizard, R.id.gender_picker_btn); click(wizard, R.id.male_btn)
        type(wizard, R.id.team_unique_name_et, "wedding_wolves")
        // The name check is asynchronous: the status icon shows only once it has answered.
        waitFor("the name check") { view(wizard, R.id.unique_name_status_ic).visibility == View.VISIBLE }
        type(wizard, R.id.team_chars_name_et, "WW")
        // One click turns the private switch on, which is checked later as "true".
        click(wizard, R.id.private_team_switch)
        click(wizard, R.id.next_btn)
        placeAndSend(wizard)
        waitFor("the wizard to close") { wizard.isFinishing }
        val team = backend.store.onstreet.teams.values.single { it.owner == me }
        assertTrue(team.logo in backend.store.files)
        assertEquals("Evening hoops by the canal.", team.about)
        // All values are compared as strings, so numbers, the private flag and coordinates share
        // one list.
        assertEquals(listOf("Wedding Wolves", "wedding_wolves", "WW", "2100002", "2", "true", "52.55", "13.35"),
            listOf(team.fullName, team.uniqueName, team.charName, "${team.sport}", "${team.gender}", "${team.private}", "${team.lat}", "${team.lon}"))
    }

    /** Wizard back: the earlier page comes back with its choice and its picker still answers; back on the first page asks to discard. */
    @Test
    fun backReturnsToThePreviousPageAndDiscardCloses() {
        val me = player("os.back@example.org")
        home().findViewById<View>(R.id.create_team_btn).performClick()
        val wizard = next(WizardActivity::class.java)
        pickSport(wizard, "Football")
        type(wizard, R.id.team_name_et, "Back Benchers")
        click(wizard, R.id.next_btn)
        // Back on the second page returns to OS0012FR and keeps the sport chosen before.
        click(wizard, R.id.back_btn)
        assertTrue(page(wizard) is OS0012FR)
        assertEquals("Football", (view(wizard, R.id.sport_picker_tv) as TextView).text.toString())
        // The sport picker still opens and answers after the page came back.
        click(wizard, R.id.sport_picker_btn)
        pickSport(wizard, "Basketball")
        assertEquals("Basketball", (view(wizard, R.id.sport_picker_tv) as TextView).text.toString())
        // Back on the first page opens a discard dialog instead of closing.
        wizard.onBackPressedDispatcher.onBackPressed()
        val discard = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button keeps the wizard open on its first page.
        discard.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); waitFor { true }
        assertTrue(!wizard.isFinishing && page(wizard) is OS0012FR)
        wizard.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); waitFor { true }
        assertTrue(wizard.isFinishing)
        // Discarding must store no team for this player.
        assertTrue(backend.store.onstreet.teams.values.none { it.owner == me })
    }

    /** D8 rule: a unique name already taken is marked and stops the page; a free one passes; taken meanwhile, the server refuses it. */
    @Test
    fun takenUniqueNameIsRefused() {
        player("os.unique@example.org")
        deviceAt(52.5, 13.4)
        home().findViewById<View>(R.id.create_team_btn).performClick()
        val wizard = next(WizardActivity::class.java)
        pickSport(wizard, "Football")
        type(wizard, R.id.team_name_et, "Copy Cats")
        // Next leaves the name page, and skip passes the logo page without a logo.
        click(wizard, R.id.next_btn); click(wizard, R.id.skip_btn)
        click(wizard, R.id.gender_picker_btn); click(wizard, R.id.unspecific_btn)
        type(wizard, R.id.team_chars_name_et, "CC")
        val icon = view(wizard, R.id.unique_name_status_ic) as ImageView
        // This name is expected to be taken, so the check shows the not-available icon.
        type(wizard, R.id.team_unique_name_et, "Kreuzberg_Kickers")
        waitFor("the name check") { icon.visibility == View.VISIBLE }
        assertEquals(R.drawable.ic_baseline_not_available_24, shadowOf(icon.drawable).createdFromResId)
        // With a taken name, next keeps the wizard on OS0013FR and shows the name warning.
        click(wizard, R.id.next_btn)
        assertTrue(page(wizard) is OS0013FR)
        assertTrue(shown(wizard).contains(wizard.getString(R.string.OS0013TeamNameWarn)))
        type(wizard, R.id.team_unique_name_et, "copy_cats")
        // Waits for the drawable to change to the available icon, since the icon is already
        // visible from the first check.
        waitFor("the name check") { shadowOf(icon.drawable).createdFromResId == R.drawable.ic_baseline_available_24 }
        click(wizard, R.id.next_btn)
        // The team is created after the free-name check has passed, so when the wizard sends, the
        // name is taken and the server refuses it.
        team("Copy Cats")
        placeAndSend(wizard)
        waitFor("the server's refusal") { shown(wizard).contains("The unique name copy_cats is already taken.") }
        // After the refusal the wizard stays open on its last page.
        assertTrue(!wizard.isFinishing && page(wizard) is OS0011FR)
    }

    /** D8 rule: three inactive teams of one's own reach the limit: the alert shows instead of the wizard. */
    @Test
    fun teamLimitStopsTheTeamWizard() {
        player("os.limit@example.org")
        // Three teams of this player reach the limit before the wizard is asked for.
        team("Limit One"); team("Limit Two"); team("Limit Three")
        val home = home()
        home.findViewById<View>(R.id.create_team_btn).performClick()
        // Waits until a dialog is showing, which is the limit alert rather than a started wizard.
        waitFor("the alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(texts(alert.window!!.decorView).contains(home.getString(R.string.OS0003TeamLimitReachedTitle)))
        // No activity was started, so the wizard never opened.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
    }

    /** D9: sport, title, date, gender; logo and about skipped; the empty step; place, terms; sent: my cup, unpublished, in my Cups tab. */
    @Test
    fun cupWizardCreatesTheCup() {
        val me = player("os.cupwiz@example.org")
        deviceAt(52.49, 13.42)
        val home = home()
        home.findViewById<View>(R.id.create_cup_btn).performClick()
        // Cast to WizardActivity.
        val wizard = next(WizardActivity::class.java) as WizardActivity
        assertTrue(page(wizard) is OS0008FR)
        click(wizard, R.id.sport_picker_btn)
        pickSport(wizard, "Table tennis")
        type(wizard, R.id.cup_title_et, "Spree Ping Pong Cup")
        click(wizard, R.id.month_picker_btn)
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Month index 0 is January, shown below as "Jan".
        date.updateDate(2031, 0, 9)
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); waitFor { true }
        assertEquals(listOf("2031", "Jan", "9"), listOf(R.id.os0008_year_tv, R.id.os0008_month_tv, R.id.os0008_day_tv).map { (view(wizard, it) as TextView).text.toString() })
        click(wizard, R.id.gender_picker_btn); click(wizard, R.id.female_btn)
        click(wizard, R.id.next_btn)
        assertTrue(page(wizard) is OS0009FR)
        // Skip passes the logo and about page without a logo.
        click(wizard, R.id.skip_btn)
        assertTrue(page(wizard) is OS0010FR)
        // This step has nothing to fill in, so next goes straight to the place page.
        click(wizard, R.id.next_btn)
        // On the cup's place page the send button shows the create-cup text.
        assertEquals(wizard.getString(R.string.OS0011CreateCupBtnTxt), (view(wizard, R.id.next_btn) as TextView).text.toString())
        placeAndSend(wizard)
        waitFor("the wizard to close") { wizard.isFinishing }
        val cup = backend.store.onstreet.cups.values.single { it.by == me }
        // The cup's info values are read with asString and compared as strings, along with the
        // published flag, which is false.
        assertEquals(listOf("Spree Ping Pong Cup", "2300002", "1", "52.49", "13.42", "false"),
            listOf("Title", "SportId", "Gender", "Lat", "Lon").map { cup.info[it].asString } + "${cup.published}")
        // Opens the home's Cups tab list and taps the new cup, which opens its page in BA0018AC.
        tap(tab(home, 3, R.id.os0019_rv), "Spree Ping Pong Cup")
        val cupPage = next(BA0018AC::class.java)
        waitFor("the cup's page") { shown(cupPage).contains("Spree Ping Pong Cup") }
    }
}
