package app.cyrilix.de

import app.cyrilix.de.authentication.LoginActivity
import app.cyrilix.de.base.activity.onboardingwizard.OnboardingWizardActivity
import app.cyrilix.de.base.widgets.SPLEditText

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A1, A3: a new user's start. */
class StartTest : AppTest() {
    @Test
    fun splashOpensOnboardingWhosePagesLeadToLogin() {
        val splash = launch(SplashActivity::class.java).get()
        assertEquals(null, shadowOf(splash).nextStartedActivity)
        advance(3000)
        val onboarding = follow(splash, OnboardingWizardActivity::class.java)
        repeat(4) { onboarding.findViewById<android.view.View>(R.id.ow_next).performClick(); advance(500) }
        val login = follow(onboarding, LoginActivity::class.java)
        assertNotNull(login.findViewById<SPLEditText>(R.id.txtMobileNumber))
    }

    @Test
    fun skipOpensLoginAtOnce() {
        val splash = launch(SplashActivity::class.java).get()
        advance(3000)
        val onboarding = follow(splash, OnboardingWizardActivity::class.java)
        onboarding.findViewById<android.view.View>(R.id.ow_skip).performClick()
        follow(onboarding, LoginActivity::class.java)
    }
}
