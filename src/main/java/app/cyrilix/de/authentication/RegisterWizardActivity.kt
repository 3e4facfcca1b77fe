/*
 * Runs a three-page registration wizard in a pager. The inner adapter builds each page as a
 * fragment paired with a listener object, and that listener moves the pager, launches the next
 * activity or ends the app. Pages reach the activity only through those listeners. The activity
 * reaches pages by looking them up under the tag the pager adapter gives each position. Back
 * presses go first to the visible page when it is past the first one; otherwise a second press
 * within two seconds is needed to leave.
 */
package app.cyrilix.de.authentication

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.cyrilix.de.R
import app.cyrilix.de.SplashActivity
import app.cyrilix.de.base.activity.ActivityBase
import app.cyrilix.de.base.interfaces.OnBackPressed
import app.cyrilix.de.base.model.RegistrationData
import app.cyrilix.de.cyrilix.MainActivity
import kotlinx.android.synthetic.main.activity_register_wizard.*

class RegisterWizardActivity : ActivityBase() {

    // Callbacks a wizard page calls to step back, step forward or quit; each page gets its own
    // implementation below.
    interface OnFragmentInteractionListener {
        fun back()
        fun next()
        fun dismiss()
    }

    var registerData = RegistrationData()
    // Set by a first back press that no page handled and cleared by a delayed task two seconds
    // later; while true, the next back press leaves.
    private var doubleBackToExitPressedOnce = false
    var adapterViewPager: RegisterWizardPagerAdapter? = null

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The tag follows the pager adapter's naming of "android:switcher", pager id and position,
        // so position 2 finds the AU0007FR page; every result is forwarded to it whatever its
        // request code.
        val finishFragment =
            supportFragmentManager.findFragmentByTag("android:switcher:" + R.id.pager + ":2") as AU0007FR

        finishFragment.onActivityResult(requestCode, resultCode, data)
    }
    override fun onBackPressed() {
        if (pager.currentItem > 0) {
            // Finds the page now shown by the adapter tag for the current position.
            val f =
                supportFragmentManager.findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.currentItem) as RegisterWizardFragmentBase
            val fragmentWizard = if (f is OnBackPressed) {
                f
            } else {
                null
            }

            if (fragmentWizard != null) {
                // The page decides: true steps back one page, false leaves the pager where it is;
                // either way the press is consumed and exit is not armed.
                if (fragmentWizard.onBackPressed()) {
                    setCurrentPage(pager.currentItem - 1)
                }
                return
            }
        }
        // For example, a press at time 0 sets the flag and shows the message; a second press
        // before 2000 ms calls super and leaves, while one after it starts the cycle over.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }

        this.doubleBackToExitPressedOnce = true

        showMessage(getString(R.string.PressBackAgainToExitMessage))

        Handler().postDelayed(
            { doubleBackToExitPressedOnce = false }, 2000
        )

    }


    // region ActivityBase

    /**
     * A rebuilt wizard starts again at its first step and restores no page or position of an
     * earlier instance: the pages take their listeners through newInstance, and registerData is
     * not saved.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState keeps the fragment manager from restoring
        // earlier page fragments, so the adapter builds fresh ones with fresh listeners.
        super.onCreate(null)
        setContentView(R.layout.activity_register_wizard)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        val fragmentManager: FragmentManager = supportFragmentManager
        adapterViewPager = RegisterWizardPagerAdapter(fragmentManager)
        pager.adapter = adapterViewPager
        pager.isSaveEnabled = false
        pager.currentItem = 0
    }


    // endregion

    fun updateAU0005Ui() {
        // Position 1 holds AU0005FR; the cast needs that page to exist already in the fragment
        // manager.
        val detailFragment =
            supportFragmentManager.findFragmentByTag("android:switcher:" + R.id.pager + ":1") as AU0005FR
        detailFragment.updateUi()
    }


    private fun setCurrentPage(page: Int) {
        // Animates the move; callers pass the current item plus or minus one.
        pager.setCurrentItem(page, true)
    }

    // MARK: - Fragment Pager Adapter
    inner class RegisterWizardPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Three pages at positions 0 to 2: AU0004FR, AU0005FR and AU0007FR.
         */
        private val itemCount: Int = 3
        private var currentFragment: RegisterWizardFragmentBase? = null

        override fun getCount(): Int {
            return itemCount
        }

        /**
         * Each call creates a new fragment with a new listener; the pager adapter asks for one
         * only when it finds no fragment already held under that position's tag.
         */
        override fun getItem(position: Int): RegisterWizardFragmentBase {
            return when (position) {
                0 -> AU0004FR.newInstance(
                    AU0004FRInterfaceImp()
                )
                1 -> {
                    return AU0005FR.newInstance(
                        AU0005FRInterfaceImp()
                    )
                }
                2 -> return AU0007FR.newInstance(AU0007FRInterfaceImp())
                else -> return AU0006FR.newInstance(
                    AU0006FRInterfaceImp()
                )
            }
        }

        override fun getPageTitle(position: Int): CharSequence {
            return "Page $position"
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            // Records the page the pager shows as primary; the cast fails for anything that is not
            // a wizard page.
            if (currentFragment !== `object`) {
                currentFragment = `object` as RegisterWizardFragmentBase
            }
            super.setPrimaryItem(container, position, `object`)
        }
    }

    // MARK: - AU0004FR Interface
    inner class AU0004FRInterfaceImp : OnFragmentInteractionListener {

        /**
         * This is the first page: AU0004FR has logged the user out, so the app starts again.
         */
        override fun back() {
            nextVC(Intent(applicationContext, SplashActivity::class.java), true)
        }

        override fun next() {
            // Being an inner class, the listener reads the activity's pager at call time, so the
            // step is relative to the page shown when the fragment calls.
            setCurrentPage(pager.currentItem + 1)
        }

        override fun dismiss() {
            killApp()
        }
    }

    // MARK: - AU0005FR Interface
    inner class AU0005FRInterfaceImp : OnFragmentInteractionListener {

        override fun back() {
            setCurrentPage(pager.currentItem - 1)
        }

        override fun next() {
            setCurrentPage(pager.currentItem + 1)
        }

        override fun dismiss() {
            killApp()
        }
    }

    // MARK: - AU0006FR Interface
    inner class AU0006FRInterfaceImp : OnFragmentInteractionListener {

        /**
         * Does nothing, so this page has no way back through its listener.
         */
        override fun back() {
            //Nothing to do
        }

        override fun next() {
            setCurrentPage(pager.currentItem + 1)
        }

        override fun dismiss() {
            killApp()
        }
    }


    // MARK: - AU0007FR Interface
    inner class AU0007FRInterfaceImp : OnFragmentInteractionListener {

        override fun back() {
            setCurrentPage(pager.currentItem - 1)
        }

        override fun next() {
            // Leaving the last page opens the main activity instead of moving the pager.
            nextVC(Intent(applicationContext, MainActivity::class.java), true)
        }

        override fun dismiss() {
            killApp()
        }
    }
}
