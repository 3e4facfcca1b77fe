/*
 * Exercises MainActivity under Robolectric: the bottom navigation's five tabs, a push tap, the
 * profile refresh and push registration on start, QR scanning from the hub, and the hand-over into
 * the on-street wizard. page first runs the main looper's pending work, then reads the primary
 * navigation fragment of the single attached NavHostFragment; tab selects an item and returns that
 * page. For a scan, the scanner launch is captured, camera permission is granted and a generated
 * QR bitmap is put on ProcessCameraProvider.cameraImage. The scanner is then built from the
 * captured intent and its result fed back to main; noCamera clears the image after every test.
 */
package app.cyrilix.de.main

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Parcel
import android.view.View

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

import app.cyrilix.de.AppTest
import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.activity.BarcodeScannerActivity
import app.cyrilix.de.base.activity.WizardActivity
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.helpers.QrCodeFactory
import app.cyrilix.de.cyrilix.MainActivity
import app.cyrilix.de.cyrilix.SP0009FR
import app.cyrilix.de.cyrilix.SP0010FR
import app.cyrilix.de.cyrilix.SP0011FR
import app.cyrilix.de.cyrilix.SP0012FR
import app.cyrilix.de.cyrilix.sp0013.SP0013FR
import app.cyrilix.de.cyrilix.sp0022.SP0022FR
import app.cyrilix.de.onstreet.match.OS0014FR

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.onesignal.OneSignal

import backend.onstreet

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A12 (the main screen's five tabs), A2 (profile refresh, push registration), D1 (QR scan), the wizard hand-over. */
class MainTabsTest : AppTest() {
    /**
     * Resets the shared camera image so one test's QR code cannot reach the next test's scanner.
     */
    @After
    fun noCamera() { ProcessCameraProvider.cameraImage = null }

    private fun main(email: String): MainActivity {
        // Signs in before launching, so MainActivity starts with a signed-in user.
        signIn(email)
        return launch(MainActivity::class.java).get()
    }

    /** The page the selected tab shows. */
    private fun page(main: MainActivity): Fragment? {
        // Runs pending fragment transactions from navigation; without it the previous tab's page
        // can still be primary.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // single throws if no host or more than one host is attached.
        val host = main.supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single { !it.isDetached }
        return host.childFragmentManager.primaryNavigationFragment
    }

    private fun tab(main: MainActivity, id: Int): Fragment? {
        // Setting selectedItemId acts like a tap on that item and triggers navigation.
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = id
        return page(main)
    }

    @Test
    fun a12_theFiveTabsShowTheirPagesAndSearchOpensTheSearchPage() {
        val main = main("five.tabs@example.org")
        assertTrue(page(main) is SP0009FR)
        assertTrue(tab(main, R.id.search_nav) is SP0010FR)
        assertTrue(tab(main, R.id.calendar_nav) is SP0011FR)
        assertTrue(tab(main, R.id.notification_nav) is SP0012FR)
        val profile = tab(main, R.id.profile_nav)
        assertTrue(profile is SP0013FR)
        // The profile's name arrives asynchronously after the tab is shown.
        waitFor("the own profile") { shown(main).contains("Test User") }
        // A tap on the search field opens a separate search page (SP0022FR) instead of typing in
        // place.
        tab(main, R.id.search_nav)!!.requireView().findViewById<View>(R.id.search_et).performClick()
        assertTrue(page(main) is SP0022FR)
        assertTrue(tab(main, R.id.home_nav) is SP0009FR)
    }

    @Test
    fun a12_aTappedPushBringsTheNotificationsTab() {
        val main = main("push.tap@example.org")
        // The push service's tap: the click listeners the app gave OneSignal are called.
        OneSignal.Notifications.click()
        // Gives the click listener's tab switch time to run.
        advance(100)
        assertEquals(R.id.notification_nav, main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId)
        assertTrue(page(main) is SP0012FR)
    }

    @Test
    fun a2_mainRefreshesTheProfileAndRegistersTheDeviceForPush() {
        val id = signIn("push.register@example.org")
        // The rename happens on the server before launch, so Auth can only see "Renamed" through
        // the refresh MainActivity makes on start.
        backend.store.person(id)!!.firstName = "Renamed"
        val main = launch(MainActivity::class.java).get()
        waitFor("the refreshed profile") { Auth.personInfo.optString("FirstName") == "Renamed" }
        OneSignal.User.pushSubscription.subscribe("player-7", "token-7")
        waitFor("the push registration") { backend.store.pushRegistrations["player-7"] != null }
        // A registration is stored as the person, player id and token, keyed by player id.
        assertEquals(Triple(id, "player-7", "token-7"), backend.store.pushRegistrations["player-7"])
        assertEquals("player-7", Auth.notificationPlayerId)
        assertTrue(!main.isFinishing)
    }

    /** A QR image made with ZXing, as the camera stand-in shows it to the scanner. */
    private fun qr(text: String): Bitmap {
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        // The pixel index maps row by row to x = it % 300 and y = it / 300; for example, index 301
        // is the module at x 1, y 1.
        return Bitmap.createBitmap(IntArray(300 * 300) { if (m[it % 300, it / 300]) Color.BLACK else Color.WHITE }, 300, 300, Bitmap.Config.ARGB_8888)
    }

    /** Scans [code] from the hub's scan button; returns the hub's activity after the scanner closed. */
    private fun scan(code: String): MainActivity {
        // Each code signs in its own account, named after the lowercased code.
        val main = main("scan.${code.lowercase()}@example.org")
        tab(main, R.id.calendar_nav)!!.requireView().findViewById<View>(R.id.scan_btn).performClick()
        val scannerIntent = shadowOf(main).nextStartedActivityForResult
        // Drops the same launch from the plain started list, so later nextStartedActivity checks
        // see only starts made after the scan.
        shadowOf(main).nextStartedActivity
        assertEquals(BarcodeScannerActivity::class.java.name, scannerIntent.intent.component?.className)
        // Permission is granted before the scanner is built, since the scanner reads the camera as
        // it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        ProcessCameraProvider.cameraImage = qr(code)
        // Robolectric records started activities without running them, so the scanner is built by
        // hand from the captured intent.
        val scanner = Robolectric.buildActivity(BarcodeScannerActivity::class.java, scannerIntent.intent).setup().get()
        // Each poll advances the clock; the scanner finishes once it has decoded the image.
        waitFor("a scanned code") { advance(100); scanner.isFinishing }
        // Delivers the scanner's result code and intent to main as the answer to its request.
        shadowOf(main).receiveResult(scannerIntent.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        return main
    }

    @Test
    fun d1_aScannedTeamCodeOpensTheTeamPage() {
        val team = backend.store.onstreet.teams.values.first { it.fullName == "Kreuzberg Kickers" }.id
        scan(QrCodeFactory.createOSViewTeam(team))
        val page = started(BA0018AC::class.java)
        // A missing extra reads as 0, which fails against the seeded team id.
        assertEquals(team, page.intent.getIntExtra("teamId", 0))
        waitFor("the team page") { shown(page).contains("Kreuzberg Kickers") }
    }

    @Test
    fun d1_anUnknownCodeSaysNotRecognized() {
        val main = scan("https://example.org/not-a-team")
        waitFor("the message") { shown(main).contains(main.getString(R.string.QrCodeNotRecognized)) }
        // An unrecognized code starts no page and only shows the message.
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun theCreateMatchButtonOpensTheWizardOnItsFirstPage() {
        val main = main("wizard.match@example.org")
        FragmentLoader.OS.loadOnStreetPage(main)
        val onStreet = started(BA0018AC::class.java)
        onStreet.findViewById<View>(R.id.create_match_btn).performClick()
        val sent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Through a Parcel, as Android hands an Intent to the new activity.
        val parcel = Parcel.obtain()
        sent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The wizard gets the Intent as rebuilt from parcel bytes, so only extras that survive
        // parceling reach it.
        val intent = Intent.CREATOR.createFromParcel(parcel)
        val wizard = Robolectric.buildActivity(WizardActivity::class.java, intent).setup().get()
        // The wizard started from this button has two pages and opens on OS0014FR.
        assertEquals(2, wizard.pages.size)
        assertTrue(wizard.supportFragmentManager.findFragmentById(R.id.fragment_container) is OS0014FR)
    }
}
