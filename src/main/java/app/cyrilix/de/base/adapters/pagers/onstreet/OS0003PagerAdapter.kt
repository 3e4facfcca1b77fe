/*
 * Builds the four fixed pages of a ViewPager2: the full news list for Auth.personId, the match and
 * team lists, and an OS0019FR page.
 */
package app.cyrilix.de.base.adapters.pagers.onstreet

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.onstreet.OSNewsTargetType
import app.cyrilix.de.base.enums.onstreet.SportWizardType
import app.cyrilix.de.onstreet.OS0019FR
import app.cyrilix.de.onstreet.OSNewsListFr
import app.cyrilix.de.onstreet.os0003.OS0003ListFR

class OS0003PagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun createFragment(position: Int): Fragment {
        // Position 3, and any other value past 2, falls through to the OS0019FR page with argument
        // 0.
        return when (position) {
            0 -> OSNewsListFr.getInstance(OSNewsTargetType.ALL, Auth.personId, false)
            1 -> OS0003ListFR.getInstance(SportWizardType.MATCH)
            2 -> OS0003ListFR.getInstance(SportWizardType.TEAM)
            else -> OS0019FR.getInstance(0)
        }
    }

    override fun getItemCount(): Int {
        return 4
    }
}
