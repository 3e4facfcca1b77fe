package app.cyrilix.de.base.adapters.pagers

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.cyrilix.sp0028.SP0028FR
import app.cyrilix.de.cyrilix.sp0028.SP0028InfoFR
import app.cyrilix.de.cyrilix.sp0028.SP0028MatchesFR

/**
 * Sport page tabs in the order of SP0028FR.tabTypes: Info, then the sport's matches.
 */
class SP0028PagerAdapter(
    private val sport: OSSportInfo,
    fragment: Fragment
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = SP0028FR.tabTypes.values().size

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            SP0028FR.tabTypes.Info.ordinal -> SP0028InfoFR.newInstance(sport)
            else -> SP0028MatchesFR.newInstance(sport.baseGroupsId)
        }
    }
}
