/*
 * Tests the way from the splash through onboarding to login, and the session check made on
 * entering the main screen. Each test launches SplashActivity or MainActivity, runs main-looper
 * time with advance or waitFor, and picks up the next screen with started(), which builds the last
 * matching activity the app started. The signed-in cases call signIn first, then compare the app's
 * state with backend.store.
 */
package app.cyrilix.de

import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.authentication.LoginActivity
import app.cyrilix.de.base.activity.onboardingwizard.OnboardingWizardActivity
import app.cyrilix.de.base.widgets.SPLEditText
import app.cyrilix.de.cyrilix.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A1, A2, A3: the start, and the session check every screen makes. */
class StartTest : AppTest() {
    @Test
    fun splashOpensOnboardingWhosePagesLeadToLogin() {
        val splash = launch(SplashActivity::class.java).get()
        // The splash starts nothing until its delay has run on the looper.
        assertEquals(null, shadowOf(splash).nextStartedActivity)
        advance(3000)
        val onboarding = started(OnboardingWizardActivity::class.java)
        // Four taps on next, 500 ms apart, move through the onboarding pages to the login screen.
        repeat(4) { onboarding.findViewById<android.view.View>(R.id.ow_next).performClick(); advance(500) }
        val login = started(LoginActivity::class.java)
        assertNotNull(login.findViewById<SPLEditText>(R.id.txtMobileNumber))
    }

    @Test
    fun skipOpensLoginAtOnce() {
        launch(SplashActivity::class.java)
        advance(3000)
        // The system rebuilds the onboarding (the screen turned): its pages show again.
        val turned = Robolectric.buildActivity(OnboardingWizardActivity::class.java, started(OnboardingWizardActivity::class.java).intent).setup()
        // recreate rebuilds the activity as a configuration change does; the welcome page must
        // show again afterwards.
        turned.recreate()
        val onboarding = turned.get()
        assertTrue("WELCOME" in shown(onboarding))
        onboarding.findViewById<android.view.View>(R.id.ow_skip).performClick()
        started(LoginActivity::class.java)
    }

    @Test
    fun a1_a2_aSignedInUserGoesFromTheSplashToMainWithTheInstallId() {
        val id = signIn("splash.main@example.org")
        launch(SplashActivity::class.java)
        advance(3000)
        started(MainActivity::class.java)
        // The install id is read from the "IMEI" preference and must equal the imei of the single
        // session the server holds for this person.
        val installId = App.prefHelper.getString("IMEI", "")
        assertTrue(installId.isNotEmpty())
        assertEquals(installId, backend.store.sessions.values.single { it.personId == id }.imei)
    }

    @Test
    fun a1_aSessionTheServerEndedReturnsToTheSplash() {
        val id = signIn("session.lost@example.org")
        // Dropping the person's sessions on the server makes the next call with the stored token
        // fail, which the waitFor below expects to sign the app out.
        backend.store.sessions.values.removeIf { it.personId == id }
        val main = launch(MainActivity::class.java)
        waitFor("the sign-out on the bad-token answer") { !Auth.isLogin }
        // Resuming the screen after the sign-out is what is expected to send it to the splash and
        // finish it.
        main.pause().resume()
        assertEquals(SplashActivity::class.java.name, shadowOf(main.get()).nextStartedActivity?.component?.className)
        assertTrue(main.get().isFinishing)
    }
}
