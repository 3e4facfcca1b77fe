/*
 * Shows a splash layout for three seconds, then opens either MainActivity or the onboarding
 * wizard, depending on Auth state, and finishes itself.
 */
package app.cyrilix.de

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.ActivityBase
import app.cyrilix.de.base.activity.onboardingwizard.OnboardingWizardActivity
import app.cyrilix.de.cyrilix.MainActivity

class SplashActivity : ActivityBase() {
    private val SPLASH_DELAY = 3000 //3 seconds
    private var mDelayHandler: Handler? = null

    private val mRunnable = Runnable {
        if (!isFinishing) {
            // Only a logged-in user at wizard step 6 goes to the main screen; any other step, or
            // no login, resumes onboarding.
            if (Auth.isLogin && Auth.registerWizardStep == 6) {
                openMainActivity()
            } else {
                openOnboardingWizardActivity()
            }
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        mDelayHandler = Handler()
        mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY.toLong())
    }

    public override fun onDestroy() {
        if (mDelayHandler != null) {
            // Removing the pending runnable stops navigation from firing after destruction, for
            // example when the user leaves within the three seconds.
            mDelayHandler!!.removeCallbacks(mRunnable)
        }
        super.onDestroy()
    }

    private fun openMainActivity() {
        val intent = Intent(applicationContext, MainActivity::class.java)
        startActivity(intent)
        // Finishing drops the splash from the back stack, so Back does not return to it.
        finish()
    }

    private fun openOnboardingWizardActivity() {
        val intent = Intent(applicationContext, OnboardingWizardActivity::class.java)
        startActivity(intent)
        finish()
    }
}
