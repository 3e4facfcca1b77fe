package app.cyrilix.de.base.adapters.pagers.cups

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.cyrilix.de.base.model.cups.StadiumInfo
import app.cyrilix.de.cups.sp0024.SP0024InfoFR
import app.cyrilix.de.cups.sp0024.SP0024MatchesFR

/**
 * Tabs of a stadium: info, then the matches played there (the order of SP0024FR.tabTypes).
 */
class SP0024PagerAdapter(private val stadium: StadiumInfo, fragment: Fragment) :
    FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> SP0024InfoFR.newInstance(stadium)
            else -> SP0024MatchesFR.newInstance(stadium.stadiumId)
        }
    }

    override fun getItemCount(): Int {
        return 2
    }
}
