/*
 * Runs a four-page onboarding pager that ends by opening LoginActivity. onCreate attaches an inner
 * FragmentPagerAdapter to the pager, and the adapter builds an OWFR page for each position. The
 * next button moves forward one page with smooth scrolling, or leaves for login once the last page
 * is passed. The skip button leaves at once. Both exits go through openLoginActivity, which also
 * finishes this activity.
 */
package app.cyrilix.de.base.activity.onboardingwizard

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.cyrilix.de.R
import app.cyrilix.de.authentication.LoginActivity
import app.cyrilix.de.base.activity.ActivityBase
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLViewPager

class OnboardingWizardActivity : ActivityBase() {

    /**
     * Nullable, but onCreate assigns it before either click listener can run, so the !! in the
     * next handler holds.
     */
    var adapterViewPager: OnboardingWizardPagerAdapter? = null


    /**
     * The pages are built anew on every creation. The saved state is not passed on, so the system
     * restores no page of an earlier instance: OWFR takes its texts through its constructor.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        setContentView(R.layout.activity_onboarding_wizard)

        supportActionBar?.setDisplayHomeAsUpEnabled(false)


        val fm = supportFragmentManager
        adapterViewPager = OnboardingWizardPagerAdapter(fm)
        findViewById<SPLViewPager>(R.id.pager).adapter = adapterViewPager
        findViewById<SPLViewPager>(R.id.pager).currentItem = 0


        findViewById<SPLButton>(R.id.ow_next).setOnClickListener({
            // Index of the page after the current one. For example, on page 3 this gives 4, which
            // is not below a count of 4, so the else branch opens login.
            val tabPosition = findViewById<SPLViewPager>(R.id.pager).currentItem + 1
            if (tabPosition < adapterViewPager!!.count) {
                findViewById<SPLViewPager>(R.id.pager).setCurrentItem(findViewById<SPLViewPager>(R.id.pager).currentItem + 1, true)
            } else {
                openLoginActivity()
            }
        })

        findViewById<SPLButton>(R.id.ow_skip).setOnClickListener({
            openLoginActivity()
        })
    }


    /**
     * finish() takes the wizard off the back stack, so pressing back from login does not return to
     * it.
     */
    private fun openLoginActivity() {
        val intent = Intent(applicationContext, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }


    inner class OnboardingWizardPagerAdapter(fragmentManager: FragmentManager): FragmentPagerAdapter(fragmentManager) {
        private var mCurrentFragment: FragmentBase? = null
        /**
         * This count must match the pages getItem builds. Positions 0 to 3 are shown, and the next
         * button compares against it.
         */
        private val itemCount: Int = 4

        private fun getCurrentFragment(): FragmentBase? {
            return mCurrentFragment
        }

        override fun getCount() = itemCount

        /**
         * Position 0 and any position not listed fall to the else branch and give the WELCOME
         * page.
         */
        override fun getItem(position: Int): FragmentBase {
            when (position) {
                1 -> return OWFR.newInstance(
                        "SIGNUP",
                        "Choose your sports category and become immortal in the world of sports by completing your profile.",
                        R.mipmap.ic_ob_signup
                )
                2 -> return OWFR.newInstance(
                        "POST AND SHARE",
                        "Record the sweet and bitter moments of your sports life and share them with others.\n And use each other's experiences to improve yourself.",
                        R.mipmap.ic_ob_socialposts
                )
                3 -> return OWFR.newInstance(
                        "FIXTURES AND RESULTS",
                        "Follow official teams and competitions around the world and celebrate the success of your favorite teams and support them.",
                        R.mipmap.ic_ob_fixture_results
                )
                else -> return OWFR.newInstance(
                        "WELCOME",
                        "To the world atlas of sports",
                        R.mipmap.ic_ob_welcome
                )
            }
        }

        /**
         * Titles are derived from the index only, e.g. position 2 gives "Page 2".
         */
        override fun getPageTitle(position: Int): CharSequence {
            return "Page $position"
        }


        // Keeps a reference to the fragment that is currently shown.
        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            // The check uses identity (!==), so the reference is only replaced when another page
            // becomes primary. The cast requires every page to be a FragmentBase, which getItem
            // ensures.
            if (getCurrentFragment() !== `object`) {
                mCurrentFragment = `object` as FragmentBase
            }
            super.setPrimaryItem(container, position, `object`)
        }
    }
}
