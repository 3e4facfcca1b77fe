package app.cyrilix.de.onstreet

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.LocationManager
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.activity.WizardActivity
import app.cyrilix.de.onstreet.team.OS0012FR
import app.cyrilix.de.onstreet.team.OS0013FR

import backend.onstreet

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** D7, D8, D9: the wizards that create a match, a team and a cup; their back and discard. */
class OsWizardTest : OsScreens() {
    @After
    fun noDevicePosition() { System.clearProperty("device.lat"); System.clearProperty("device.lng") }

    /** The device stands at [lat], [lng] with location on and allowed. */
    private fun deviceAt(lat: Double, lng: Double) {
        System.setProperty("device.lat", "$lat"); System.setProperty("device.lng", "$lng")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
    }

    private fun view(wizard: Activity, id: Int): View = page(wizard).requireView().findViewById(id)
    private fun click(wizard: Activity, id: Int) { view(wizard, id).performClick(); waitFor { true } }
    private fun type(wizard: Activity, id: Int, text: String) = (view(wizard, id) as EditText).setText(text)

    /** The sport picker the page opened: taps [name], which hands it back to [wizard]. */
    private fun pickSport(wizard: Activity, name: String) {
        val request = nextIntent(BA0018AC::class.java)
        val picker = open(BA0018AC::class.java, request)
        tap(picker.findViewById(R.id.sports_rv), name)
        answer(wizard, request, picker)
    }

    /** OS0011FR: the map centres on the device, the terms are ticked, and the wizard sends. */
    private fun placeAndSend(wizard: Activity) {
        waitFor("the last page") { page(wizard) is OS0011FR }
        advance(100)
        (view(wizard, R.id.terms_checkbox) as CheckBox).isChecked = true
        click(wizard, R.id.next_btn)
    }

    /** D8: sport, name; logo skipped; gender, a free unique name, short name, private; place, terms; sent. */
    @Test
    fun teamWizardCreatesTheTeam() {
        val me = player("os.teamwiz@example.org")
        deviceAt(52.55, 13.35)
        home().findViewById<View>(R.id.create_team_btn).performClick()
        val wizard = next(WizardActivity::class.java)
        assertTrue(page(wizard) is OS0012FR)
        pickSport(wizard, "Basketball")
        assertEquals("Basketball", (view(wizard, R.id.sport_picker_tv) as TextView).text.toString())
        type(wizard, R.id.team_name_et, "Wedding Wolves")
        click(wizard, R.id.next_btn)
        assertTrue(page(wizard) is OS0009FR)
        click(wizard, R.id.skip_btn)
        assertTrue(page(wizard) is OS0013FR)
        click(wizard, R.id.gender_picker_btn); click(wizard, R.id.male_btn)
        type(wizard, R.id.team_unique_name_et, "wedding_wolves")
        waitFor("the name check") { view(wizard, R.id.unique_name_status_ic).visibility == View.VISIBLE }
        type(wizard, R.id.team_chars_name_et, "WW")
        click(wizard, R.id.private_team_switch)
        click(wizard, R.id.next_btn)
        placeAndSend(wizard)
        waitFor("the wizard to close") { wizard.isFinishing }
        val team = backend.store.onstreet.teams.values.single { it.owner == me }
        assertEquals(listOf("Wedding Wolves", "wedding_wolves", "WW", "2100002", "2", "true", "52.55", "13.35"),
            listOf(team.fullName, team.uniqueName, team.charName, "${team.sport}", "${team.gender}", "${team.private}", "${team.lat}", "${team.lon}"))
    }
}
