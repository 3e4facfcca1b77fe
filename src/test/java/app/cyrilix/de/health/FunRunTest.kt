/*
 * Drives the fun-run screens end to end under Robolectric. Each test signs in, stores 70 kg of
 * physical info and seeds tracks through the app's own network call. It then opens the FUNRUN hub
 * tile and works the list, the start dialog, the tracker and the track viewer, checking views,
 * started intents and the backend store. The tracker's position comes from the system properties
 * device.lat and device.lng, which at and walk move while advance lets time pass. Commands the
 * screens send to TrackingService stay queued until deliver hands them to one service instance,
 * and stopTracking sends that instance a stop after every test.
 */
package app.cyrilix.de.health

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.enums.FragmentType
import app.cyrilix.de.base.model.health.FunRunLocationInfo
import app.cyrilix.de.base.model.health.FunRunTrackInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.addNewTrack
import app.cyrilix.de.base.services.TrackingService
import app.cyrilix.de.cyrilix.SP0015AC

import backend.calorie
import backend.funrun

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.util.Date

/** E9-E17: the fun run, reached from the hub's FUNRUN tile. */
class FunRunTest : HealthTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One service per test, built on first use; deliver and stopTracking both reach this same
     * instance, so the stop goes to the service the start commands drove.
     */
    private val service by lazy { Robolectric.buildService(TrackingService::class.java).create().get() }

    /** The commands the screens sent to TrackingService reach it (the system would deliver them). */
    private fun deliver() {
        // Pops queued start-service intents one by one until nextStartedService is null, where the
        // elvis returns from deliver; every command gets flags 0 and startId 1.
        while (true) service.onStartCommand(shadowOf(app).nextStartedService ?: return, 0, 1)
    }

    @After
    fun stopTracking() {
        // Clears the position first, so a later test has none unless it calls at, then sends the
        // stop command even when the test never started a run.
        System.clearProperty("device.lat"); System.clearProperty("device.lng")
        service.onStartCommand(Intent().setAction("ACTION_STOP_SERVICE"), 0, 1)
    }

    private fun at(lat: Double, lng: Double) {
        // Values are stored as strings; walk reads the latitude back and adds to it, so at must
        // run before walk.
        System.setProperty("device.lat", "$lat"); System.setProperty("device.lng", "$lng")
    }

    /**
     * The cast throws if no dialog was shown or the latest one is not an androidx AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Clicks the given button of the latest dialog, then lets 100 ms pass so work posted by the
     * click runs before the test goes on.
     */
    private fun answer(button: Int) { dialog().getButton(button).performClick(); advance(100) }

    /** Signs in with stored physical info (70 kg) and opens the fun run from the hub. */
    private fun funRun(email: String, vararg tracks: FunRunTrackInfo): BA0018AC {
        signIn(email)
        physicalInfo(weight = 70.0)
        // Every seeded track gets the same two points, 0.0036 degrees of latitude apart, about 400
        // m; check throws if the reply's success flag is false.
        tracks.forEach { t -> check(call { Services.FunRun().addNewTrack(t, arrayListOf(point(52.52, 13.405), point(52.5236, 13.405)), it) }.optBoolean("success")) }
        val form = openTile("FUNRUN")
        // The tile first opens a form page; with physical info stored it finishes by itself and
        // opens the list, so the wait comes before taking the next started activity.
        waitFor("the form to find the info") { form.isFinishing }
        // Waits for one adapter item per seeded track; with none, coerceAtLeast(1) turns 0 into 1,
        // so it waits for one item.
        return started(BA0018AC::class.java).also { p -> waitFor("the tracks") { p.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == tracks.size.coerceAtLeast(1) } }
    }

    private fun point(lat: Double, lng: Double) = FunRunLocationInfo(latitude = lat, longitude = lng)

    private fun track(title: String, type: Short, seconds: Int = 1200, metres: Double = 4000.0) = FunRunTrackInfo().apply {
        // Pace is metres per second: the defaults give 4000 / 1200 = 3.33.
        this.title = title; trackTypeId = type; this.seconds = seconds; distance = metres; pace = metres / seconds; burnCalorie = 300; personId = Auth.personId
    }

    private fun tracks(home: Activity) = rows(home.view(R.id.recyclerView))

    /** Taps a track row and one entry of its menu sheet. */
    private fun menu(home: BA0018AC, title: String, entry: Int) {
        // The row may appear only after the list loads; row throws if nothing matches.
        waitFor("the row $title") { tracks(home).any { title in it } }
        row(home.view(R.id.recyclerView)) { title in texts(it) }.performClick()
        // The entry is looked up on the activity, not in the row, so the sheet opened by the row
        // click must already be in the view tree.
        home.view<View>(entry).performClick()
    }

    /** E9: my tracks, newest first, each with its kind's logo. */
    @Test
    fun e9MyTracks() {
        // Kinds 1 and 4 are seeded in that order, so the expected order below puts the later one
        // first.
        val home = funRun("e9.tracks@health.test", track("Lake loop", 1), track("Hill ride", 4))
        assertEquals(listOf(listOf("Hill ride"), listOf("Lake loop")), tracks(home))
        val list = unfold(home.view(R.id.recyclerView))
        // Row 0 is Hill ride, kind 4, drawn with ic_cycling; row 1 is Lake loop, kind 1, with
        // ic_running; each is checked by the resource id its drawable came from.
        assertEquals(listOf(R.drawable.ic_cycling, R.drawable.ic_running),
            (0..1).map { shadowOf(list.getChildAt(it).findViewById<ImageView>(R.id.iv_item_logo).drawable).createdFromResId })
    }

    /** E10: delete one of my tracks after confirming. */
    @Test
    fun e10DeleteTrack() {
        val home = funRun("e10.delete@health.test", track("Keep me", 2), track("Drop me", 3))
        menu(home, "Drop me", R.id.menu_delete_btn)
        // The negative answer must leave both tracks in the store.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(2, backend.store.funrun.tracks.count { it.personId == Auth.personId })
        // The menu is opened again because the first answer closed the dialog.
        menu(home, "Drop me", R.id.menu_delete_btn)
        answer(DialogInterface.BUTTON_POSITIVE)
        waitFor("the removal") { shown(home).contains("The track was removed.") }
        assertEquals(listOf(listOf("Keep me")), tracks(home))
        assertEquals(listOf("Keep me"), backend.store.funrun.tracks.filter { it.personId == Auth.personId }.map { it.row["Title"] })
    }

    /** E11: "Are you ready?": Not yet stays, Let's start opens the tracker of the chosen kind. */
    @Test
    fun e11StartWithLocation() {
        // With both permissions granted the start goes straight to the tracker, not to the page
        // e12 walks through.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val home = funRun("e11.start@health.test")
        home.view<View>(R.id.vWalking).performClick()
        assertTrue("Are you ready?" in texts(dialog().window!!.decorView))
        answer(DialogInterface.BUTTON_NEGATIVE)
        // Not yet queues no activity at all.
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
        home.view<View>(R.id.vCycling).performClick()
        // Cycling starts with kind 4, the code that drew ic_cycling in e9.
        answer(DialogInterface.BUTTON_POSITIVE)
        val tracker = started(BA0018AC::class.java)
        assertEquals(FragmentType.HL_FUN_RUN_TRACKER, tracker.intent.getSerializableExtra("fragmentType"))
        assertEquals(4.toShort(), tracker.intent.getShortExtra("funrun_start_type", 0))
        // Hands the tracker's queued start command to the service before the test ends.
        deliver()
    }

    /** E12: location not granted: the full-access page asks, then has location switched on, then the tracker opens. */
    @Test
    fun e12BackgroundLocationPage() {
        // No location permission is granted, so starting opens the full-access page instead of the
        // tracker.
        val home = funRun("e12.permission@health.test")
        home.view<View>(R.id.vRunning).performClick(); answer(DialogInterface.BUTTON_POSITIVE)
        val page = started(BA0018AC::class.java)
        // The pending request is kept so its result can be handed back to the list at the end.
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(FragmentType.BACKGROUND_LOCATION_AUTH, page.intent.getSerializableExtra("fragmentType"))
        page.view<View>(R.id.btnNext).performClick()
        // The first tap asks for fine and coarse location together.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), shadowOf(page).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        page.view<View>(R.id.btnNext).performClick()
        // Once those are granted, the same button asks for background location alone.
        assertEquals(listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), shadowOf(page).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        location.setLocationEnabled(false)
        // With location switched off, the tap shows a dialog whose positive button opens the
        // system location settings.
        page.view<View>(R.id.btnNext).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).nextStartedActivity.action)
        location.setLocationEnabled(true)
        page.view<View>(R.id.btnNext).performClick()
        // With everything on, the page finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertTrue(page.isFinishing)
        // Robolectric does not route the result by itself, so it is passed to the list by hand,
        // which then starts the tracker.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        assertEquals(FragmentType.HL_FUN_RUN_TRACKER, started(BA0018AC::class.java).intent.getSerializableExtra("fragmentType"))
        deliver()
    }

    /** Opens the tracker for [kind] (location granted, the device at 52.52 N 13.405 E) and lets the service start. */
    private fun tracker(email: String, kind: Int, fix: Boolean = true): BA0018AC {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // With fix false no position is set at all; stopWithoutAnyPosition relies on this.
        if (fix) at(52.52, 13.405)
        val home = funRun(email)
        home.view<View>(kind).performClick(); answer(DialogInterface.BUTTON_POSITIVE)
        // deliver hands the start command to the service and advance(0) runs the tasks already
        // due.
        return started(BA0018AC::class.java).also { deliver(); advance(0) }
    }

    /** Walks [steps] of 0.0018 degrees north (about 200 m), one a minute. */
    private fun walk(steps: Int) = repeat(steps) {
        // Reads the stored latitude, so at must have run first or the !! throws; 0.0018 degrees is
        // about 111 km x 0.0018 = 200 m, and the longitude stays 13.405.
        at(System.getProperty("device.lat")!!.toDouble() + 0.0018, 13.405)
        // One minute per step, so n steps are n x 200 m in n minutes, 12 km/h.
        advance(60_000)
    }

    /**
     * Timer, distance, pace and calories, in that order; the tests drop the timer's last three
     * characters and compare only its leading 00:02:00 part.
     */
    private fun stats(t: Activity) = listOf(R.id.tv_timer, R.id.tv_distance, R.id.tv_pace, R.id.tv_calorie).map { text(t.view(it)) }

    /** E13: the live run: timer, distance, speed and calories; pause and resume (a paused minute counts nothing); cancel. */
    @Test
    fun e13RecordLive() {
        val t = tracker("e13.live@health.test", R.id.vRunning)
        walk(2); advance(100)
        // Pace follows as 400 m / 120 s = 3.33 m/s.
        assertEquals("Pause", text(t.view(R.id.btnToggleRun)))
        // 400 m in 2 min = 12 km/h = 7.46 mph: running band 7.5, MET 11.4: 11.4 x 3.5 x 70 / 200 x 2 = 27.9
        assertEquals(listOf("00:02:00", "0.4 km", "3.33 m/s", "27 Cal"), stats(t).let { listOf(it[0].dropLast(3)) + it.drop(1) })

        // The toggle's pause command takes effect only once deliver hands it to the service.
        t.view<View>(R.id.btnToggleRun).performClick(); deliver()
        assertEquals("Resume", text(t.view(R.id.btnToggleRun)))
        // The captured timer must not move across the minute walked while paused.
        val paused = text(t.view(R.id.tv_timer))
        walk(1)
        assertEquals(paused, text(t.view(R.id.tv_timer)))
        t.view<View>(R.id.btnToggleRun).performClick(); deliver(); advance(0)
        assertEquals("Pause", text(t.view(R.id.btnToggleRun)))
        // Three live minutes: 600 / 180 = 3.33 m/s and 11.4 x 3.5 x 70 / 200 x 3 = 41.9, shown as
        // 41.
        walk(1); advance(100)
        // The 200 m walked while paused count for nothing: 600 m in 3 min
        assertEquals(listOf("00:03:00", "0.6 km", "3.33 m/s", "41 Cal"), stats(t).let { listOf(it[0].dropLast(3)) + it.drop(1) })

        t.view<View>(R.id.sp0050_btn_back).performClick()
        // Back asks to cancel; confirming finishes the tracker, the service reports no tracking
        // and no burned-calorie entry is written, unlike stopping in e14.
        answer(DialogInterface.BUTTON_POSITIVE); deliver()
        assertTrue(t.isFinishing)
        assertEquals(false, TrackingService.isTracking.value)
        assertEquals(0, backend.store.calorie.burned.count { it.personId == Auth.personId })
    }

    /** Records a run of [steps] minutes and stops it: the viewer of the new track. */
    private fun stop(t: BA0018AC): BA0018AC {
        // The stop command reaches the service through deliver, and the viewer starts afterwards,
        // so the wait polls for a queued activity before taking it.
        t.view<View>(R.id.btn_stop).performClick(); deliver()
        waitFor("the viewer") { shadowOf(app).peekNextStartedActivity() != null }
        return started(BA0018AC::class.java)
    }

    /** E14: stop: the route is reviewed, its calories go to the diary, the viewer opens with the unsaved track. */
    @Test
    fun e14StopAndReview() {
        val t = tracker("e14.stop@health.test", R.id.vHiking)
        // Three minutes at 12 km/h, 600 m.
        walk(3); advance(100)
        val viewer = stop(t)
        // 12 km/h = 7.46 mph: hiking's fastest band, 4 mph, MET 6.97: 6.97 x 3.5 x 70 / 200 x 3 = 25.6
        assertEquals(listOf("Hiking", "00:03:00", "0.6 km", "3.33 m/s", "25 Cal"),
            listOf(R.id.tv_startType, R.id.tv_time_value, R.id.tv_distance_value, R.id.tv_pace_value, R.id.tv_calorie_value).map { text(viewer.view(it)) })
        // single throws unless stopping wrote exactly one burned-calorie entry for this person.
        val entry = backend.store.calorie.burned.single { it.personId == Auth.personId }
        // 25 is 25.6 truncated, and the title begins with the kind.
        assertEquals(listOf(25, true), listOf(entry.kcal, entry.title.startsWith("Hiking - ")))
        // An unsaved track offers save and discard but not share; e15 checks the opposite for a
        // saved one.
        assertTrue(viewer.view<View>(R.id.btn_save).isShown && viewer.view<View>(R.id.btn_discard).isShown && !viewer.view<View>(R.id.btn_share).isShown)
    }

    /** E15: a saved track opened from the list: kind, time, distance, pace, calories and title. */
    @Test
    fun e15ViewSavedTrack() {
        // Kind 3 shows as Hiking; 1500 s is 00:25:00, 4567.8 m is 4.568 km, 4567.8 / 1500 = 3.045
        // shows as 3.05, and 300 Cal is track()'s burnCalorie.
        val home = funRun("e15.view@health.test", track("Lake loop", 3, seconds = 1500, metres = 4567.8))
        menu(home, "Lake loop", R.id.menu_view_btn)
        val viewer = started(BA0018AC::class.java)
        waitFor("the track") { text(viewer.view(R.id.tv_title)) == "Lake loop" }
        assertEquals(listOf("Hiking", "00:25:00", "4.568 km", "3.05 m/s", "300 Cal"),
            listOf(R.id.tv_startType, R.id.tv_time_value, R.id.tv_distance_value, R.id.tv_pace_value, R.id.tv_calorie_value).map { text(viewer.view(it)) })
        assertTrue(viewer.view<View>(R.id.btn_share).isShown && !viewer.view<View>(R.id.btn_save).isShown)
    }

    /** E16: a new track is discarded after confirming, or saved under the title entered (required). */
    @Test
    fun e16SaveOrDiscard() {
        // walk(1) runs inside also, after the tracker opened and before stop, so one minute of 200
        // m is recorded and then discarded.
        var viewer = stop(tracker("e16.save@health.test", R.id.vWalking).also { walk(1) })
        viewer.view<View>(R.id.btn_discard).performClick(); answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(viewer.isFinishing)
        assertEquals(0, backend.store.funrun.tracks.count { it.personId == Auth.personId })

        // Opens the list directly with the HL_FUN_RUN fragment type instead of through the hub.
        val home = launch(BA0018AC::class.java, Intent(app, BA0018AC::class.java).putExtra("fragmentType", FragmentType.HL_FUN_RUN)).get()
        home.view<View>(R.id.vWalking).performClick(); answer(DialogInterface.BUTTON_POSITIVE)
        val t = started(BA0018AC::class.java).also { deliver(); advance(0) }
        walk(1)
        // A pause and a resume keep the run's start.
        t.view<View>(R.id.btnToggleRun).performClick(); deliver()
        // The sleep puts the resume instant strictly after the start, so StartOn < resumed shows
        // the start was kept from before the pause.
        Thread.sleep(2)
        val resumed = Date().time
        t.view<View>(R.id.btnToggleRun).performClick(); deliver(); advance(0)
        walk(1); advance(100)
        viewer = stop(t)
        // A blank title is refused with a message.
        viewer.view<EditText>(R.id.edt_title).setText(" ")
        viewer.view<View>(R.id.btn_save).performClick()
        waitFor("the message") { "Enter a title for the track." in shown(viewer) }
        viewer.view<EditText>(R.id.edt_title).setText("Park walk")
        viewer.view<View>(R.id.btn_save).performClick()
        waitFor("the saved layout") { viewer.view<View>(R.id.btn_share).isShown }
        assertEquals("Park walk", text(viewer.view(R.id.tv_title)))
        val saved = backend.store.funrun.tracks.single { it.personId == Auth.personId }
        // Kind 2 is walking; 120 s and 400 m are the two live minutes.
        assertEquals(listOf("Park walk", 2, 120, 400.0), listOf(saved.row["Title"], saved.row["TrackTypeId"], saved.row["Seconds"], saved.row["Distance"]))
        assertTrue((saved.row["StartOn"] as Double) < resumed)
    }

    /** E17: a saved track shared to my profile (the post composer gets the picture and the track) or to another app. */
    @Test
    fun e17ShareTrack() {
        val home = funRun("e17.share@health.test", track("Sunday ride", 4))
        menu(home, "Sunday ride", R.id.menu_view_btn)
        val viewer = started(BA0018AC::class.java)
        waitFor("the track") { viewer.view<View>(R.id.btn_share).isShown }
        viewer.view<View>(R.id.btn_share).performClick(); advance(100)
        viewer.view<View>(R.id.sp0046_menu_share_on_profile_btn).performClick()
        val post = shadowOf(app).nextStartedActivity
        assertEquals(SP0015AC::class.java.name, post.component!!.className)
        // The composer gets the track's title as caption and its stored id as the service id.
        assertEquals(listOf("Sunday ride", backend.store.funrun.tracks.single { it.personId == Auth.personId }.id),
            listOf(post.getStringExtra("send_post_target_caption"), post.getIntExtra("send_post_target_service_id", 0)))
        // The picture is written to the app's files under send_post_target_image and must not be
        // empty.
        assertTrue(app.getFileStreamPath("send_post_target_image").length() > 0)

        viewer.view<View>(R.id.btn_share).performClick(); advance(100)
        viewer.view<View>(R.id.sp0046_menu_share_to_external_app_btn).performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("image/*", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
    }

    /** No position ever arrives (no fix): stopping still reviews an empty track, and it can be saved. */
    @Test
    fun stopWithoutAnyPosition() {
        val t = tracker("rules.nofix@health.test", R.id.vRunning, fix = false)
        // 30.1 s pass with no position, shown as 00:00:30 with zero distance and pace.
        advance(30_100)
        val viewer = stop(t)
        assertEquals(listOf("00:00:30", "0.0 km", "0.0 m/s"), listOf(R.id.tv_time_value, R.id.tv_distance_value, R.id.tv_pace_value).map { text(viewer.view(it)) })
        viewer.view<EditText>(R.id.edt_title).setText("No fix")
        viewer.view<View>(R.id.btn_save).performClick()
        waitFor("the saved track") { backend.store.funrun.tracks.any { it.personId == Auth.personId } }
        // The saved track holds an empty point list.
        assertEquals(0, backend.store.funrun.tracks.single { it.personId == Auth.personId }.points.size)
    }

    /** A paused run stays paused when the app comes back to the front. */
    @Test
    fun pausedRunStaysPausedWhenTheAppReturns() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        at(52.52, 13.405)
        funRun("rules.pause@health.test").view<View>(R.id.vRunning).performClick(); answer(DialogInterface.BUTTON_POSITIVE)
        // Built as an ActivityController instead of through started, so the test can drive its
        // lifecycle.
        val tracker = Robolectric.buildActivity(BA0018AC::class.java, shadowOf(app).nextStartedActivity).setup()
        val t = tracker.get()
        deliver(); advance(0); walk(1)
        t.view<View>(R.id.btnToggleRun).performClick(); deliver()
        // Sends the tracker to the background and brings it back to the front.
        tracker.pause().stop().restart().start().resume()
        deliver(); advance(10_000)
        // Ten seconds later the button still reads Resume and the service is not tracking.
        assertEquals(listOf("Resume", false), listOf(text(t.view(R.id.btnToggleRun)), TrackingService.isTracking.value))
    }
}
