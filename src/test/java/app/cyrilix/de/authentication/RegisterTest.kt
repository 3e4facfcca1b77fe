/*
 * Tests the registration wizard that follows a first sign-in. wizard() signs in through the
 * services directly, stores the returned personInfo together with its token in Auth, and launches
 * RegisterWizardActivity through a kept controller, so a test can recreate the activity. The page
 * helpers must run in wizard order: chooseGroup on page 0, then names and birthday on page 1, then
 * the terms and place on page 2. Each helper waits or asserts so that the next one finds its page
 * ready. Outcomes are read from snackbar texts, the activity started next, Auth, and the records
 * that backend stored.
 */
package app.cyrilix.de.authentication

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.EditText

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import app.cyrilix.de.AppTest
import app.cyrilix.de.R
import app.cyrilix.de.SplashActivity
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.login
import app.cyrilix.de.base.network.services.loginActivation
import app.cyrilix.de.cyrilix.MainActivity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** A7-A10: the registration wizard after the first sign-in (A11, its photo page, has no way in). */
class RegisterTest : AppTest() {
    /**
     * Runs after every test, even a failing one. It removes the position set by a10, so later
     * tests have no device location.
     */
    @After
    fun noPosition() { System.clearProperty("device.lat"); System.clearProperty("device.lng") }

    /**
     * Set by each wizard() call and kept so a10 can recreate the same activity.
     */
    private lateinit var controller: ActivityController<RegisterWizardActivity>

    /** Signed in by code (as LoginTest does through the screens), registration not done: the wizard. */
    private fun wizard(email: String): RegisterWizardActivity {
        // call passes the callback it to the request and yields the JSON answer, so the two
        // requests run in order.
        val auth = Services.Authentication()
        call { auth.login(email, it) }
        // Activates with the latest code mailed to this address. Its data holds personInfo and
        // authToken.
        val data = call { auth.loginActivation(email, backend.lastCode(email)!!, it) }.getJSONObject("data")
        // The token is put into personInfo before storing, so Auth.personInfo carries both.
        Auth.personInfo = data.getJSONObject("personInfo").put("authToken", data.getString("authToken"))
        controller = launch(RegisterWizardActivity::class.java)
        return controller.get()
    }

    /**
     * "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
     * fragments, so n is the page index. The cast fails if that page was never created, and
     * requireView throws if the page has no view.
     */
    private fun RegisterWizardActivity.page(n: Int): View =
        (supportFragmentManager.findFragmentByTag("android:switcher:" + R.id.pager + ":" + n) as Fragment).requireView()

    /**
     * Advancing first lets a page change finish before currentItem is read.
     */
    private fun RegisterWizardActivity.current(): Int { advance(1000); return findViewById<ViewPager>(R.id.pager).currentItem }

    /** Frames run while it waits: a snackbar shown while another one is up comes once that one has gone. */
    private fun RegisterWizardActivity.message(text: String) = waitFor("\"$text\"") { advance(16); shown(this).contains(text) }

    /** Page 0: [group] of the personal tab, then Next. */
    private fun RegisterWizardActivity.chooseGroup(group: String) {
        // tap lays page 0 out first, so the group rows are bound before it searches them for the
        // text.
        tap(page(0), group)
        page(0).findViewById<View>(R.id.btnNext).performClick()
        // If the group was not taken, the test fails here rather than later inside names().
        assertEquals(1, current())
    }

    /** Page 1: names and link name; waits for the link-name check to answer. */
    private fun RegisterWizardActivity.names(first: String, last: String, link: String) {
        page(1).findViewById<EditText>(R.id.etFirstname).setText(first)
        page(1).findViewById<EditText>(R.id.etLastname).setText(last)
        page(1).findViewById<EditText>(R.id.etUsername).setText(link)
        // Typing the link name starts a server check. Its progress bar must stop being VISIBLE
        // before Next is tapped, or Next would run before the answer.
        waitFor("the link-name check") { page(1).findViewById<View>(R.id.link_name_check_pb).visibility != View.VISIBLE }
    }

    private fun RegisterWizardActivity.birthday(year: Int, month: Int, day: Int) {
        page(1).findViewById<View>(R.id.year_picker_btn).performClick()
        // Lets the date picker dialog appear before dialog fetches it.
        advance(100)
        (dialog as DatePickerDialog).apply { updateDate(year, month, day) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // DatePickerDialog months count from 0, so (1994, 2, 8) is 8 March 1994, which is why a9
        // expects month "3".
        advance(100)
    }

    @Test
    fun a7_nextNeedsAGroupAndBackOnTheFirstStepSignsOut() {
        val wizard = wizard("no.group@example.org")
        // With no group chosen, Next must show a warning and stay on page 0.
        wizard.page(0).findViewById<View>(R.id.btnNext).performClick()
        wizard.message(wizard.getString(R.string.AU0004Error_NoCategorySelected))
        assertEquals(0, wizard.current())
        // On page 0, back ends the session and restarts the app at SplashActivity.
        wizard.page(0).findViewById<View>(R.id.au0004_btn_back).performClick()
        assertFalse(Auth.isLogin)
        assertEquals(SplashActivity::class.java.name, shadowOf(wizard).nextStartedActivity?.component?.className)
    }

    @Test
    fun a8_aSuggestedGroupReachesTheServer() {
        val wizard = wizard("suggest.group@example.org")
        wizard.page(0).findViewById<View>(R.id.btnSuggestGroup).performClick()
        val form = dialog.window!!.decorView
        // Confirming with an empty title must show the required-title message and keep the form
        // open, so it can be filled in.
        form.findViewById<View>(R.id.btn_add_group_confirm).performClick()
        wizard.message(wizard.getString(R.string.ErrorP0001_RequiredTitle))
        form.findViewById<EditText>(R.id.group_title_et).setText("Climbers")
        form.findViewById<EditText>(R.id.group_description_et).setText("Bouldering and sport climbing")
        form.findViewById<View>(R.id.btn_add_group_confirm).performClick()
        wizard.message(wizard.getString(R.string.SuggestNewBaseGroupSuccessMessage))
        // The newest suggestion record has to carry the typed title and the signed-in person.
        val record = backend.store.records.last { it["kind"] == "group suggestion" }
        assertEquals("Climbers", record["group_title"])
        assertEquals(Auth.personId, record["personId"])
    }

    /** A9, then A10 with the map untouched: the map's first camera-idle gives the place. */
    @Test
    fun a9_aTakenLinkNameIsRefusedAndAFreeOneLeadsOnToTheEnd() {
        // Another account takes the link name first. Logging it out lets wizard() sign the seeker
        // in fresh.
        signIn("link.owner@example.org", link = "taken_link")
        Auth.logout()
        val wizard = wizard("link.seeker@example.org")
        wizard.chooseGroup("Athlete")
        wizard.names("Mia", "Schulz", "taken_link")
        wizard.page(1).findViewById<View>(R.id.au0005_next_btn).performClick()
        wizard.message(wizard.getString(R.string.ErrorAU0005_UsernameNotAvailable))
        wizard.names("Mia", "Schulz", "mia_schulz")
        wizard.page(1).findViewById<View>(R.id.au0005_next_btn).performClick()
        // Once the link name is accepted, the missing birthday is the next thing refused.
        wizard.message(wizard.getString(R.string.ErrorAU0005_BirthDateIsEmpty))
        wizard.birthday(1994, 2, 8)
        wizard.page(1).findViewById<View>(R.id.au0005_next_btn).performClick()
        assertEquals(2, wizard.current())
        assertEquals("mia_schulz", wizard.registerData.linkName)
        assertEquals("3", wizard.registerData.month)
        // Here only the terms are ticked and the map is left alone.
        wizard.page(2).findViewById<CheckBox>(R.id.terms_checkbox).isChecked = true
        wizard.page(2).findViewById<View>(R.id.au0007_btnNext).performClick()
        waitFor("the main screen") { shadowOf(wizard).nextStartedActivity?.component?.className == MainActivity::class.java.name }
    }

    /** A10, from a wizard that the system rebuilt after its first step: it starts again there, its buttons working. */
    @Test
    fun a10_homeOnTheMapAndAcceptedTermsFinishTheRegistration() {
        // device.lat and device.lng set the position the app gets, and the granted permissions let
        // the my-location button use it.
        System.setProperty("device.lat", "48.1374")
        System.setProperty("device.lng", "11.5755")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        wizard("new.member@example.org").chooseGroup("Coach")
        // Rebuilding the activity after the first step checks that the wizard copes with being
        // recreated by the system.
        controller.recreate()
        val wizard = controller.get()
        assertEquals(0, wizard.current())
        wizard.chooseGroup("Coach")
        // Back on page 1 must return to page 0, after which the group is chosen once more.
        wizard.page(1).findViewById<View>(R.id.au0005_btn_back).performClick()
        assertEquals(0, wizard.current())
        wizard.chooseGroup("Coach")
        wizard.names("Jan", "Vogel", "jan_vogel")
        wizard.birthday(1988, 10, 3)
        wizard.page(1).findViewById<View>(R.id.au0005_next_btn).performClick()
        assertEquals(2, wizard.current())
        val map = wizard.page(2)
        map.findViewById<View>(R.id.my_location_btn).performClick()
        // Gives the map time to move to the set position before Next.
        advance(1000)
        map.findViewById<View>(R.id.au0007_btnNext).performClick()
        // Next without the terms ticked shows the warning instead of finishing.
        assertTrue(map.findViewById<View>(R.id.au0007_terms_warn_lyt).isShown)
        map.findViewById<View>(R.id.terms_tv).performClick()
        assertEquals(app.cyrilix.de.base.enums.EnumTermsLinks.SPRegister.value,
            shadowOf(map.findViewById<android.webkit.WebView>(R.id.terms_web_view)).lastLoadedUrl)
        map.findViewById<CheckBox>(R.id.terms_checkbox).isChecked = true
        map.findViewById<View>(R.id.au0007_btnNext).performClick()
        waitFor("the main screen") { shadowOf(wizard).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        val person = backend.store.person(Auth.personId)!!
        // A finished registration has wizard state 6, both on the server and in Auth.
        assertEquals(6, person.wizardState)
        // The picker date (1988, 10, 3) is 3 November 1988 and is stored as "1988-11-03T00:00:00".
        // The group "Coach" is stored with id 1003.
        assertEquals(listOf("Jan", "Vogel", "jan_vogel", "1988-11-03T00:00:00", 1003, "Coach"),
            listOf(person.firstName, person.lastName, person.linkName, person.birthday, person.baseGroupId, person.baseGroupTitle))
        // The stored home must lie within 1e-3 degrees of the set device position.
        assertEquals(48.1374, person.lat, 1e-3)
        assertEquals(11.5755, person.lon, 1e-3)
        assertEquals(6, Auth.registerWizardStep)
    }
}
