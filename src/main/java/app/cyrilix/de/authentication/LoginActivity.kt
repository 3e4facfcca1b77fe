/*
 * Hosts the login flow in one container and swaps fragments through the listener objects it hands
 * to each. AU0002FRInterfaceImp replaces AU0002FR with AU0003FR and passes along the submitted
 * mobile number; AU0003FRInterfaceImp goes back to AU0002FR. Both listeners send a finished login
 * to MainActivity and an unfinished registration to RegisterWizardActivity through nextVC. The
 * listeners are inner classes, so each uses this activity's fragment manager and context directly.
 */
package app.cyrilix.de.authentication

import android.content.Intent
import android.os.Bundle

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.ActivityBase
import app.cyrilix.de.cyrilix.MainActivity

class LoginActivity : ActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)


        // Runs only on first creation, because after recreation the fragment manager restores the
        // shown fragment and replacing it here would restart the flow at AU0002FR.
        if (savedInstanceState == null) {
            // commitNow applies the replace synchronously, before onCreate returns.
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    AU0002FR.newInstance(AU0002FRInterfaceImp())
                )
                .commitNow()

        }
    }

    inner class AU0002FRInterfaceImp : AU0002FR.OnFragmentInteractionListener {
        override fun submitFormSuccess(mobileNumber: String) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    AU0003FR.newInstance(
                        AU0003FRInterfaceImp(),
                        mobileNumber
                    )
                )
                .commitNow()
        }

        override fun userIsLogin() {
            val intent = Intent(
                applicationContext,
                MainActivity::class.java
            )
            nextVC(intent, true)
        }

        /**
         * registerWizardStep is not passed on; the wizard activity is started without it.
         */
        override fun registerNotCompleted(registerWizardStep: Int) {
            val intent = Intent(
                applicationContext,
                RegisterWizardActivity::class.java
            )
            nextVC(intent, true)
        }
    }

    inner class AU0003FRInterfaceImp : AU0003FR.OnFragmentInteractionListener {
        override fun backVC() {
            // A new AU0002FR with a new listener replaces AU0003FR, and the mobile number is not
            // carried back.
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    AU0002FR.newInstance(AU0002FRInterfaceImp())
                )
                .commitNow()
        }

        /**
         * Resending a code needs no action here, so the flow stays on AU0003FR.
         */
        override fun requestCodeResentSuccess() {

        }

        override fun userIsLogin() {

            val intent = Intent(
                applicationContext,
                MainActivity::class.java
            )
            nextVC(intent, true)
        }

        override fun registerNotCompleted(registerWizardStep: Int) {
            val intent = Intent(
                applicationContext,
                RegisterWizardActivity::class.java
            )
            nextVC(intent, true)
        }
    }


}
