package app.cyrilix.de.base.adapters.pagers.cups

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.cyrilix.de.base.enums.cups.SportTypes
import app.cyrilix.de.cups.sp0038.SP0038FR
import app.cyrilix.de.cups.sp0038.SP0038InfoFR
import app.cyrilix.de.cups.sp0038.SP0038MatchesFR
import app.cyrilix.de.cups.sp0038.SP0038StandingFR
import app.cyrilix.de.cups.sp0038.SP0038TeamsFR

/**
 * Tabs of a cup, one per SP0038FR.TabTypes entry: info, standings, matches and teams.
 */
class SP0038PagerAdapter(private val cupId: Int, private val sportType: SportTypes, fragment: Fragment) :
    FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            SP0038FR.TabTypes.Info.ordinal -> SP0038InfoFR.newInstance(cupId)
            SP0038FR.TabTypes.Standing.ordinal -> SP0038StandingFR.newInstance(cupId, sportType)
            SP0038FR.TabTypes.Matches.ordinal -> SP0038MatchesFR.newInstance(cupId)
            else -> SP0038TeamsFR.newInstance(cupId)
        }
    }

    override fun getItemCount(): Int {
        return SP0038FR.TabTypes.values().size
    }
}
